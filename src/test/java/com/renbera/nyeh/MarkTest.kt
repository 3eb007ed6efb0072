/*
 * Tests the marks feature. MarkFragment, page 2, lists marks stored as a JSON array under marks in
 * marks_prefs, and MarkEditActivity adds, edits and deletes them. The list page is checked after
 * seeding preferences directly. The edit screen is launched with index, name and date extras, and
 * an index of -1 or past the end adds a new mark. Each stored mark holds a name, a date and a days
 * count, the number of days from today to that date.
 */
package com.renbera.nyeh

import android.app.DatePickerDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.mark.MarkEditActivity
import com.renbera.nyeh.mark.MarkFragment
import com.renbera.nyeh.splash.MainActivity
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.SimpleTimeZone
import java.util.TimeZone

class MarkTest : AppTest() {
    /**
     * Read again on every access, this is null while nothing has been saved.
     */
    private val marks get() = prefs("marks_prefs").getString("marks", null)

    private fun markPage(main: MainActivity): View {
        main.findViewById<View>(R.id.tvTabMark).performClick()
        return main.page<MarkFragment>(2).requireView()
    }

    /**
     * Opens the edit screen with the same extras the list page sends.
     */
    private fun edit(index: Int, name: String?, date: String?) = launch<MarkEditActivity>(
        Intent(RuntimeEnvironment.getApplication(), MarkEditActivity::class.java)
            .putExtra("index", index).putExtra("name", name).putExtra("date", date))

    /**
     * The date is typed rather than picked, so the save path has to parse the text itself, as the
     * invalid-date case below relies on.
     */
    private fun MarkEditActivity.save(name: String, date: String) {
        findViewById<TextView>(R.id.etName).text = name
        findViewById<TextView>(R.id.etDate).text = date
        findViewById<View>(R.id.btnSave).performClick()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Marks list: empty state and its buttons, then saved marks in the header, list and reminder button. */
    @Test
    fun marksList() {
        var page = markPage(launchMain())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvEmpty).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.headerCard).visibility)
        page.findViewById<View>(R.id.btnReminder).performClick()
        // With no marks, the reminder button opens a blank edit screen without an index extra.
        nextStarted()!!.let { assertEquals(MarkEditActivity::class.java.name, it.component!!.className); assertFalse(it.hasExtra("index")) }
        page.findViewById<View>(R.id.fabAdd).performClick()
        assertEquals(MarkEditActivity::class.java.name, nextStarted()!!.component!!.className)

        prefs("marks_prefs").edit().putString("marks",
            """[{"name":"Trip","date":"2030-01-02","days":5},{"name":"Exam","date":"2030-03-04","days":9}]""").commit()
        page = markPage(launchMain())
        assertEquals(View.GONE, page.findViewById<View>(R.id.tvEmpty).visibility)
        // The header card shows the first stored mark with its stored days, 5, as saved and not
        // recomputed from its 2030 date.
        assertEquals(listOf("Trip", "2030-01-02", "5"), listOf(R.id.tvName, R.id.tvDate, R.id.tvCount).map { page.text(it) })
        assertEquals(2, page.findViewById<RecyclerView>(R.id.recyclerMarks).adapter!!.itemCount)
        page.findViewById<View>(R.id.btnReminder).performClick()
        val i = nextStarted()!!
        // With marks present, the reminder button opens the first mark for editing at index 0.
        assertEquals(listOf<Any?>(0, "Trip", "2030-01-02"), listOf(i.getIntExtra("index", -1), i.getStringExtra("name"), i.getStringExtra("date")))
    }

    /** Mark edit: add a mark from the list page and see it there, then open it for editing and delete it. */
    @Test
    fun markEdit() {
        // The activity is kept as a controller so that pausing and resuming it can make the list
        // page read the new mark.
        val mc = Robolectric.buildActivity(MainActivity::class.java).setup()
        val page = markPage(mc.get())
        page.findViewById<View>(R.id.fabAdd).performClick()
        val add = launch<MarkEditActivity>(nextStarted())
        add.findViewById<View>(R.id.etDate).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is DatePickerDialog)
        add.save("Trip", LocalDate.now().plusDays(2).toString())
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertTrue(add.isFinishing)
        // After the pause and resume, the page shows the added mark two days away.
        mc.pause().resume()
        assertEquals("2", page.text(R.id.tvCount))

        val date = LocalDate.now().plusDays(2).toString()
        val ed = edit(0, "Trip", date)
        assertEquals(listOf("Trip", date), listOf(R.id.etName, R.id.etDate).map { ed.window.decorView.text(it) })
        assertEquals(View.VISIBLE, ed.findViewById<View>(R.id.btnDelete).visibility)
        ed.findViewById<View>(R.id.btnDelete).performClick()
        // Deleting the only mark leaves an empty array saved rather than removing the key.
        assertEquals(0, JSONArray(marks).length())
    }

    /** Save rules: the three refusals, the days-until count (also across a clock change), replacing at an index and appending past the end. */
    @Test
    fun markRules() {
        val today = LocalDate.now()
        // Each refusal must show its toast, keep the screen open and save nothing. The three cases
        // are an empty name, a date that does not parse, and today's date, which is not after
        // today.
        for ((name, date, msg) in listOf(
            Triple("", today.plusDays(1).toString(), "事件名称不能为空"),
            Triple("A", "next-week-day", "请选择有效的日期"),
            Triple("A", today.toString(), "事件日期必须晚于今天"))) {
            val a = edit(-1, null, null)
            a.save(name, date)
            assertEquals(msg, ShadowToast.getTextOfLatestToast())
            assertFalse(a.isFinishing)
            assertNull(marks)
        }
        edit(-1, null, null).save("A", today.plusDays(1).toString())
        assertEquals(1, JSONArray(marks).getJSONObject(0).getInt("days"))
        // One day short of a year ahead; the expected count comes from ChronoUnit, so a leap day
        // in between is allowed for.
        val later = today.minusDays(1).plusYears(1)
        // Saving at index 0 replaces the first mark, so the array still has one entry.
        edit(0, "A", null).save("B", later.toString())
        JSONArray(marks).let {
            assertEquals(1, it.length())
            assertEquals(ChronoUnit.DAYS.between(today, later).toInt(), it.getJSONObject(0).getInt("days"))
        }
        // Index 5 is past the end of a one-entry list, so C is appended after B.
        edit(5, null, null).save("C", today.plusDays(3).toString())
        assertEquals(listOf("B", "C"), JSONArray(marks).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("name") } })
        // The clocks go forward on the day dst starts, so that day has 23 hours; dst plus one is 11 days away.
        val dst = LocalDate.now(ZoneOffset.UTC).plusDays(10)
        val end = dst.plusDays(100)
        val zone = TimeZone.getDefault()
        // Sets a zone with no base offset and one hour of daylight time. It starts at 01:00 on
        // dst's date and ends at 01:00 on end's date; months are zero-based here. From today to
        // dst plus one is 11 calendar days but one hour less than 11 × 24 hours. A count of whole
        // elapsed days would therefore give 10, not 11.
        TimeZone.setDefault(SimpleTimeZone(0, "DST", dst.monthValue - 1, dst.dayOfMonth, 0, 3600000, end.monthValue - 1, end.dayOfMonth, 0, 3600000))
        // The default zone is restored in finally so that a failing save cannot leave it set for
        // later tests.
        try { edit(-1, null, null).save("D", dst.plusDays(1).toString()) } finally { TimeZone.setDefault(zone) }
        // D is stored third, after B and C.
        assertEquals(11, JSONArray(marks).getJSONObject(2).getInt("days"))
    }
}
