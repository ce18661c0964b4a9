/*
 * Answers a bridge request asking whether an app package is installed: it parses the JSON into a
 * PackageName and replies CODE_0 if the package is installed or CODE_1 if not.
 */
package club.daltelio.ui.web.module

import club.daltelio.baselibrary.model.PackageName
import club.daltelio.baselibrary.utils.JsonUtil
import club.daltelio.baselibrary.view.IBaseView
import club.daltelio.utils.PackageUtils
import com.blankj.utilcode.util.Utils
import com.github.lzyzsd.jsbridge.CallBackFunction

class GetPackageExistModule : BaseModule<String> {
    override fun execute(baseView: IBaseView, data: String?, callback: CallBackFunction?) {
        val packageName =
            JsonUtil.getInstance().parseJson(data, PackageName::class.java)
        // If parsing gives null or the field is null, toString() produces the text "null", and the
        // check runs on that text as a package name.
        val isPackageInstalled = PackageUtils.isPackageInstalled(
            Utils.getApp(),
            packageName?.packageName.toString()
        )
        callback?.onCallBack(
            getResponse(
                if (isPackageInstalled) BaseModule.CODE_0 else BaseModule.CODE_1, ""
            ).toString()
        )
    }
}
