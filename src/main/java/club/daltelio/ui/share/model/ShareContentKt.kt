/*
 * Integer codes for share styles and Messenger link display, each set starting at 0.
 */
package club.daltelio.ui.share.model

const val STYLE_URL_LINK = 0 //url为默认样式
const val STYLE_IMAGES_LINK = 1 //显示iamge的样式
const val STYLE_IMAGES_FILE = 2 //图片样式

//Messenger分享第三方的样式
const val MESSENGER_LINK_SHOW_TYPE_DEFAULT = 0 //默认为超链接的样式
const val MESSENGER_LINK_SHOW_TYPE_LINK_CONTENT = 1
