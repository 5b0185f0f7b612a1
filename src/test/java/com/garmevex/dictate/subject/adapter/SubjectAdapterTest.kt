/*
 * Checks SubjectAdapter's filtering and titles. titlesFor runs the adapter's filter, idles the
 * main looper until the completion callback fires, and then reads the titles the adapter holds.
 * Subjects that share a name get their visitorId in brackets, and a blank name is dropped from
 * every result.
 */
package com.garmevex.dictate.subject.adapter

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.garmevex.dictate.rules.domain.model.Subject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubjectAdapterTest {

    /**
     * Only the name and visitorId differ between test subjects; every other field is empty, null
     * or false.
     */
    private fun subject(name: String, visitorId: String) =
        Subject(name, "", "", visitorId, "", "", "", null, "", null, false, null)

    private fun SubjectAdapter.titlesFor(query: String?): List<String> {
        var done = false
        filter.filter(query) { done = true }
        var rounds = 0
        // Up to 500 rounds of idling with 5 ms sleeps. If the filter never completes, the
        // assertion below fails.
        while (!done && rounds++ < 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (!done) Thread.sleep(5)
        }
        assertEquals(true, done)
        return (0 until count).map { getItem(it)!!.title }
    }

    @Test fun titlesTellSameNamesApartByVisitorIdAndTheQueryKeepsMatchesIgnoringCase() {
        val subjects = listOf(subject("Anna", "7"), subject("Anna", "9"), subject("Dan", "3"),
            subject("Bob", "5"), subject(" ", "4"))
        val context = RuntimeEnvironment.getApplication()
        val adapter = SubjectAdapter(context, 0, TitleMode.FULL_NAME, object : SubjectDataSource {
            override fun getSubjects() = subjects
        })

        assertEquals(listOf("Anna (7)", "Anna (9)", "Dan"), adapter.titlesFor("AN"))
        // "(9" matches only the bracketed suffix, so the query is matched against the full title,
        // suffix included.
        assertEquals(listOf("Anna (9)"), adapter.titlesFor("(9"))
        // A null query keeps the subjects in input order, minus the blank-named one.
        assertEquals(listOf("Anna (7)", "Anna (9)", "Dan", "Bob"), adapter.titlesFor(null))

        // Position 2 refers to the list left by the last filter run (the null query), whose third
        // title is the plain name without a suffix.
        val row = adapter.getView(2, null, FrameLayout(context))
        assertEquals("Dan", (row as TextView).text.toString())
    }
}
