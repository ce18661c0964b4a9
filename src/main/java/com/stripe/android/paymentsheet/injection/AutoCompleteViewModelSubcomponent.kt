/*
 * Dagger subcomponent that provides an AutocompleteViewModel once an Application instance has been
 * bound into its graph.
 */
package com.stripe.android.paymentsheet.injection

import android.app.Application
import com.stripe.android.paymentsheet.addresselement.AutocompleteViewModel
import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent
internal interface AutoCompleteViewModelSubcomponent {
    val autoCompleteViewModel: AutocompleteViewModel

    @Subcomponent.Builder
    interface Builder {
        /**
         * Call this before build(); the bound Application is then available for injection.
         */
        @BindsInstance
        fun application(application: Application): Builder

        fun build(): AutoCompleteViewModelSubcomponent
    }
}
