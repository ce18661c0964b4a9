/*
 * Binds a CountryCode to a row in the country dialog list: name text, selection state, and a flag
 * bitmap read from the app's assets.
 */
package club.daltelio.ui.setting.viewholders

import android.graphics.BitmapFactory
import android.view.ViewGroup
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import kotlinx.android.synthetic.main.dialog_select_country_item.*

class SelectCountryDialogViewHolder(parent: ViewGroup) : BaseViewHolder<CountryCode>(parent, R.layout.dialog_select_country_item) {

    override fun bindData(data: CountryCode) {
        super.bindData(data)
        dialog_item_country_txt_name.text = data.name
        // The current country is shown through the image view's selected state, not its
        // visibility.
        dialog_item_country_img_select.isSelected = data.isCurrent

        // Any failure opening or decoding the asset is swallowed, so the image view is left
        // unchanged.
        try {
            // The code is lowercased before building the path, so "US" opens country_flags/us.png.
            val countryCode = data.code.toLowerCase()
            val inputStream = FFApplication.instance.assets.open("country_flags/$countryCode.png")
            val b = BitmapFactory.decodeStream(inputStream)
            dialog_item_country_img_country.setImageBitmap(b)
            inputStream.close()
        } catch (ignored: Exception) {
        }
    }
}
