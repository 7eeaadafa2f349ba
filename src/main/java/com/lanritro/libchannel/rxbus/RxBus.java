/*
 * App-wide event bus built on one PublishSubject of BusData. A subscriber only receives events
 * posted after it subscribes. toSerialized lets post be called from several threads. Disposing the
 * returned Disposable stops delivery.
 */
package com.lanritro.libchannel.rxbus;

import com.lanritro.libchannel.rxbus.event.BusData;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Function: 应用内事件总线
 */
public class RxBus {
    private static final RxBus instance = new RxBus();

    private final Subject<BusData> bus = PublishSubject.<BusData>create().toSerialized();

    public static RxBus get() {
        return instance;
    }

    public Disposable subscribe(Consumer<BusData> consumer) {
        return bus.subscribe(consumer);
    }

    public void post(BusData data) {
        bus.onNext(data);
    }
}
