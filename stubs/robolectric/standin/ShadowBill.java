// Stand-in for the game's native library behind com.cybedor.bill.Bill under Robolectric: keeps
// what each native method was handed, in order, so that a run can read it.
package standin;

import com.cybedor.bill.Bill;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Bill.class)
public class ShadowBill {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void setPayOK() {
        calls.add("setPayOK");
    }

    @Implementation
    protected static void setPayFail() {
        calls.add("setPayFail");
    }

    @Implementation
    protected static void setUsePayUI(int usePayUI) {
        calls.add("setUsePayUI(" + usePayUI + ")");
    }

    @Implementation
    protected static void setGuoJia(int guoJia) {
        calls.add("setGuoJia(" + guoJia + ")");
    }

    @Implementation
    protected static void setYunYingShang(int yunYingShang) {
        calls.add("setYunYingShang(" + yunYingShang + ")");
    }

    @Implementation
    protected static void setJiFeiSDK(int sdk) {
        calls.add("setJiFeiSDK(" + sdk + ")");
    }

    @Implementation
    protected static void setVersionLow() {
        calls.add("setVersionLow");
    }
}
