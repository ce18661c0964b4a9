// Stand-in for com.stripe:stripe-android (not served): the address autocomplete view model that
// the in-tree AutoCompleteViewModelSubcomponent provides.
package com.stripe.android.paymentsheet.addresselement

import android.app.Application
import androidx.lifecycle.AndroidViewModel

internal class AutocompleteViewModel(application: Application) : AndroidViewModel(application)
