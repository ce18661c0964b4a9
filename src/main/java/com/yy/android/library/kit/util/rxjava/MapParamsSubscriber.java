/*
 * Abstract ObservableOnSubscribe base whose subclasses implement subscribe to emit Result values.
 */
package com.yy.android.library.kit.util.rxjava;

import io.reactivex.ObservableOnSubscribe;

public abstract class MapParamsSubscriber<Result> implements ObservableOnSubscribe<Result> {

}
