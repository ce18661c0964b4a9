/*
 * Holds a list of notes, exposed as apiSnsNoteList, and implements NoProguard.
 */
package club.daltelio.ui.sns.index.discover

import club.daltelio.baselibrary.model.NoProguard
import club.daltelio.ui.sns.index.model.SnsNote

class SnsNoteList(val apiSnsNoteList: List<SnsNote>) : NoProguard
