package club.daltelio.baselibrary.model

/**
 * The package a page asks about (getPackageIsExist).
 */
class PackageName(var packageName: String? = null)
