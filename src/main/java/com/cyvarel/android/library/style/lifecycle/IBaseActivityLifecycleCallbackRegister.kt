/*
 * Declares a member-less interface that implementers can carry as a type.
 */
package com.cyvarel.android.library.style.lifecycle

interface IBaseActivityLifecycleCallbackRegister
