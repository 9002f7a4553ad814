/*
 * MRGSMyTracker.getInstanceId calls it at once on the calling thread.
 */
package ru.pelraro.mrgservice.utils.optional;

/**
 * Receives a value that is delivered later.
 */
public interface Consumer<T> {
    void accept(T t);
}
