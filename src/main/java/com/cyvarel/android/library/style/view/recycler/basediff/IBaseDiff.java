/*
 * Id and content strings that BaseDiffAdapter's DiffUtil callback compares with equals().
 */
package com.cyvarel.android.library.style.view.recycler.basediff;

import androidx.annotation.NonNull;

public interface IBaseDiff {

  /*
   * id 必须具有唯一识别性
   */
  @NonNull
  String getId();

  /*
   * content 内容必须包含表示每一个必要的字段
   */
  @NonNull
  String getContent();

}
