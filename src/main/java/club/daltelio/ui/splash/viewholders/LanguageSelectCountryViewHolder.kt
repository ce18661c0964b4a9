/*
 * Binds one country row in the language picker: its selected state, its name and a flag bitmap
 * loaded from the app's assets by country code.
 */
package club.daltelio.ui.splash.viewholders

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder

import java.io.InputStream

class LanguageSelectCountryViewHolder(parent: ViewGroup) : BaseViewHolder<CountryCode>(parent, R.layout.item_language_country) {

    override fun bindData(data: CountryCode) {
        super.bindData(data)
        itemView.findViewById<RelativeLayout>(R.id.rl_select)!!.isSelected = data.isSelect
        itemView.findViewById<TextView>(R.id.tv_country)!!.text = data.name
        // The flag is read from country_flags/<code>.png. If the asset is missing or reading
        // fails, the exception is swallowed and the ImageView keeps whatever bitmap a recycled row
        // last showed.
        try {
            val code: String = data.code
            val ims: InputStream = FFApplication.instance.assets.open("country_flags/$code.png")
            val bmp: Bitmap = BitmapFactory.decodeStream(ims)
            itemView.findViewById<ImageView>(R.id.iv_flag)!!.setImageBitmap(bmp)
            ims.close()
        } catch (e: Exception) {
            // nothing todo
        }
    }
}
