package club.daltelio.baselibrary.rx

/**
 * Adds only the IPagingObserver marker; subclasses still implement onSuccess and onErrorMessage.
 */
abstract class PagingObserver<T> : NetObserver<T>(),IPagingObserver {
}
