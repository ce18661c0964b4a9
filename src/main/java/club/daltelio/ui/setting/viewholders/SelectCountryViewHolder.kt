/*
 * Binds a CountryCode to a country list row: name text, a check image visible only for the current
 * country, and a flag bitmap from assets.
 */
package club.daltelio.ui.setting.viewholders

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import club.daltelio.FFApplication
import club.daltelio.R
import club.daltelio.baselibrary.country.CountryCode
import club.daltelio.baselibrary.widget.recyclerview.BaseViewHolder
import kotlinx.android.synthetic.main.item_country.*

class SelectCountryViewHolder(parent: ViewGroup) : BaseViewHolder<CountryCode>(parent, R.layout.item_country) {

    override fun bindData(data: CountryCode) {
        super.bindData(data)
        item_country_txt_name.text = data.name
        // GONE rather than INVISIBLE, so a non-current row reserves no space for the image.
        item_country_img_select.visibility = if (data.isCurrent) View.VISIBLE else View.GONE

        try {
            val code = data.code
            // The code is used unchanged, so "US" opens country_flags/US.png; any open or decode
            // failure leaves the image view unchanged.
            val inputStream = FFApplication.instance.assets.open("country_flags/$code.png")
            val b = BitmapFactory.decodeStream(inputStream)
            item_country_img_country.setImageBitmap(b)
            inputStream.close()
        } catch (ignored: Exception) {
        }
    }
}
