/*
 * Empty marker interface that PagingObserver implements.
 */
package club.daltelio.baselibrary.rx

interface IPagingObserver {
}
