package club.daltelio.ui.login

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

// The domains offered to complete an email address
private fun getEmailDomains() = listOf("@gmail.com", "@yahoo.com", "@hotmail.com", "@outlook.com", "@icloud.com")

class EmailSuggestionsHelper(
    private val suggestListLayout: RecyclerView,
    onSuggestionSelect: (String) -> Unit
) {
    private var adapter: SuggestEmailAdapter = SuggestEmailAdapter(onSuggestionSelect)
    init {
        suggestListLayout.layoutManager = LinearLayoutManager(suggestListLayout.context)
        suggestListLayout.adapter = adapter
    }

    fun updateSuggestions(prefix: String) {
        // Trimming means whitespace-only input counts as empty and hides the list.
        val userInput = prefix.trim()

        // Check if the user's input is not empty
        if (userInput.isNotEmpty()) {
            val suggestionList = mutableListOf<String>()
            val emailDomains = getEmailDomains()

            for (domain in emailDomains) {
                // Add the full email address option
                if (!userInput.contains("@")) {
                    suggestionList.add("$userInput$domain")
                } else {
                    val domainIndex = userInput.indexOf("@")
                    val nameStr = userInput.substring(domainIndex)
                    // Suggest domains that complete the typed domain part.
                    if (domain.startsWith(nameStr) && domain != nameStr) {
                        suggestionList.add(userInput.subSequence(0, domainIndex).toString() + domain)
                    }
                }
            }

            // Update the adapter with new suggestions
            adapter.clear()
            adapter.addAll(suggestionList)
            adapter.notifyDataSetChanged()

            // Show or hide the RecyclerView
            suggestListLayout.visibility = if (suggestionList.isEmpty()) View.GONE else View.VISIBLE
        } else {
            // The adapter keeps its old items here; only the list is hidden.
            suggestListLayout.visibility = View.GONE
        }
    }
}
