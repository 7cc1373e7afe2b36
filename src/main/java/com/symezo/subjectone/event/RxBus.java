/*
 * Process-wide event bus: post pushes any object into one PublishSubject and observe filters it by
 * type. Subscribers receive only objects posted after they subscribe.
 */
package com.symezo.subjectone.event;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {

    private final Subject<Object> subject;

    public RxBus() {
        // toSerialized lets post be called from several threads without breaking the subject's
        // one-at-a-time delivery rule.
        subject = PublishSubject.create().toSerialized();
    }

    public <T> Observable<T> observe(Class<T> clz) {
        return subject.ofType(clz);
    }

    public void post(Object o) {
        subject.onNext(o);
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built bus.
     */
    private static volatile RxBus instance;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }
}
