@file:JvmName("UploadImageModuleKt")

package club.daltelio.ui.web.module

import java.io.File

/**
 * 获取文件后缀名
 */
fun File.getFileExtension(): String =

    this.name.substringAfterLast('.', "")
