package club.daltelio.baselibrary.pattern

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

/**
 * This abstract class is used to bind data to xml files
 * 将数据绑定到 xml 布局文件
 *
 * @property rootView 根 view
 */
public abstract class ViewBinder<T>(context: Context, parent: ViewGroup) {
    /**
     * Inflated once during construction with attachToRoot false, so the caller adds the returned
     * view to a parent. getLayoutId runs before subclass properties are initialised.
     */
    private val rootView: View = LayoutInflater.from(context).inflate(getLayoutId(), parent, false)
    /**
     * bind data to xml
     *
     * @param item item
     * @return rootView binded view
     */
    fun bind(item: T): View {
        // The value returned by onBind is ignored; every call returns the same rootView.
        onBind(rootView, item)
        return rootView
    }

    /**
     * provide layout id
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * bind data to views
     *
     * @param view rootView
     * @param item the item need to be binded
     * @return rootView binded view
     */
    abstract fun onBind(view: View, item: T): View
}
