/*
 * Passes top, right, bottom and left spacing unchanged to BaseSpaceItemDecoration for the user
 * center lists.
 */
package club.daltelio.ui.sns.profile.decoration

import club.daltelio.baselibrary.widget.recyclerview.BaseSpaceItemDecoration

class SnsUserCenterSpaceItemDecoration(
    top: Int, right: Int, bottom: Int, left: Int
) : BaseSpaceItemDecoration(top, right, bottom, left)
