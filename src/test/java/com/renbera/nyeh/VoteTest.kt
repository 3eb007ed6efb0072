/*
 * Tests VoteActivity's three options. It checks the counts and dates shown, and that a confirmed
 * vote is saved to vote_prefs as a JSON array of counts together with the chosen index. It also
 * checks the refusal when nothing is chosen. Later launches read the saved data back, so the order
 * launch, vote, launch again matters.
 */
package com.renbera.nyeh

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.renbera.nyeh.homepage.VoteActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class VoteTest : AppTest() {
    private fun VoteActivity.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    /** Vote: defaults shown, a vote for option 2 saved and shown on the next visit, both back controls close. */
    @Test
    fun vote() {
        val a = launch<VoteActivity>()
        // With nothing saved, the screen shows fixed starting counts and today's date for every
        // option.
        assertEquals(listOf("当前票数: 12845", "当前票数: 10752", "当前票数: 9731"), a.texts(R.id.tvCount1, R.id.tvCount2, R.id.tvCount3))
        assertEquals(List(3) { LocalDate.now().toString() }, a.texts(R.id.tvDate1, R.id.tvDate2, R.id.tvDate3))
        a.findViewById<View>(R.id.rb2).performClick()
        a.findViewById<View>(R.id.btnConfirmVote).performClick()
        assertTrue(a.isFinishing)
        val arr = JSONArray(prefs("vote_prefs").getString("vote_data", null))
        // Voting for the second option adds one to its count only, 10752 becoming 10753, and
        // vote_selected stores its zero-based index, 1.
        assertEquals(listOf(12845, 10753, 9731), (0..2).map { arr.getJSONObject(it).getInt("votes") })
        assertEquals(1, prefs("vote_prefs").getInt("vote_selected", -1))
        // Each back control is tried on a fresh launch, which must show the saved count and the
        // checked option before closing.
        for (back in listOf(R.id.ivBack, R.id.btnBackVote)) {
            val b = launch<VoteActivity>()
            assertEquals(listOf("当前票数: 10753"), b.texts(R.id.tvCount2))
            assertTrue(b.findViewById<RadioButton>(R.id.rb2).isChecked)
            b.findViewById<View>(back).performClick()
            assertTrue(b.isFinishing)
        }
    }

    /** Confirming with no option checked is refused and saves nothing. */
    @Test
    fun voteNeedsChoice() {
        val a = launch<VoteActivity>()
        a.findViewById<View>(R.id.btnConfirmVote).performClick()
        assertEquals("请选择一个选项再投票", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        assertFalse(prefs("vote_prefs").contains("vote_data"))
    }
}
