/*
 * Edits one countdown event stored as an element of a JSON array under the "marks" key of the
 * "marks_prefs" preferences, or appends a new one. The "index" extra picks the mode: a
 * non-negative value prefills name and date and shows the delete button, and any other value
 * treats the screen as a new event. The date comes from a date picker as a yyyy-MM-dd string. Save
 * splits that string back into numbers, requires the date to be strictly after today, and derives
 * a day count with calculateDaysUntil. Save and delete each rewrite the whole array and then close
 * the screen.
 */
package com.renbera.nyeh.mark

import android.app.Activity
import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.drake.statusbar.darkMode
import com.drake.statusbar.statusBarColor
import com.renbera.nyeh.R
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject

class MarkEditActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_edit)

        // 状态栏：标题栏背景色，白色图标
        statusBarColor(ContextCompat.getColor(this, R.color.bg_main_title))
        darkMode(false)

        val etName = findViewById<EditText>(R.id.etName)
        val etDate = findViewById<TextView>(R.id.etDate)
        val btnSave = findViewById<TextView>(R.id.btnSave)
        val btnDelete = findViewById<TextView>(R.id.btnDelete)

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }

        // 打开页面时传递 index 表示编辑模式
        val index = intent.getIntExtra("index", -1)
        val initName = intent.getStringExtra("name")
        val initDate = intent.getStringExtra("date")

        if (index >= 0) {
            // 编辑模式：预填并显示删除按钮
            initName?.let { etName.setText(it) }
            initDate?.let { etDate.setText(it) }
            btnDelete.visibility = View.VISIBLE
        } else {
            btnDelete.visibility = View.GONE
        }

        etDate.setOnClickListener {
            val cal = Calendar.getInstance()
            // The picker opens on today's date each time, not on the date already in the field.
            val dpd = DatePickerDialog(this, { _, y, m, d ->
                val text = String.format("%04d-%02d-%02d", y, m + 1, d)
                // DatePickerDialog reports the month zero-based, so a picked March arrives as m =
                // 2 and is written as 03. Zero padding keeps the fixed yyyy-MM-dd shape that save
                // splits on "-".
                etDate.text = text
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
            dpd.show()
        }

        btnSave.setOnClickListener {
            // Trimming makes a name made only of spaces count as empty.
            val name = etName.text.toString().trim()
            val date = etDate.text.toString().trim()
            if (name.isEmpty()) {
                Toast.makeText(this, "事件名称不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 验证日期合法性（已经通过 DatePicker 选择，解析并比较）
            val parts = date.split("-")
            // An empty field splits into one part, so this also catches the case where no date has
            // been picked.
            if (parts.size < 3) {
                Toast.makeText(this, "请选择有效的日期", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // toIntOrNull returns null for a non-numeric part instead of throwing, and the check
            // below rejects the date if any of the three parts is null.
            val y = parts[0].toIntOrNull()
            val m = parts[1].toIntOrNull()
            val d = parts[2].toIntOrNull()
            if (y == null || m == null || d == null) {
                Toast.makeText(this, "请选择有效的日期", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 今天零点
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)
            // 所选日期零点
            val chosen = Calendar.getInstance()
            chosen.set(Calendar.YEAR, y)
            // Turns the stored 1-based month back into Calendar's 0-based month, undoing the m + 1
            // in the picker callback.
            chosen.set(Calendar.MONTH, m - 1)
            chosen.set(Calendar.DAY_OF_MONTH, d)
            chosen.set(Calendar.HOUR_OF_DAY, 0)
            chosen.set(Calendar.MINUTE, 0)
            chosen.set(Calendar.SECOND, 0)
            chosen.set(Calendar.MILLISECOND, 0)
            // 如果选择日期不晚于今天，则禁止保存
            if (!chosen.after(today)) {
                Toast.makeText(this, "事件日期必须晚于今天", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 计算剩余天数
            val days = calculateDaysUntil(date)

            // 保存到 SharedPreferences
            try {
                // MarkFragment reads the same preferences file and key to rebuild its list.
                val sp = getSharedPreferences("marks_prefs", MODE_PRIVATE)
                val arrStr = sp.getString("marks", null)
                // A missing or empty stored value starts a fresh array. Malformed JSON throws into
                // the catch below, so nothing is written.
                val arr = if (arrStr.isNullOrEmpty()) JSONArray() else JSONArray(arrStr)

                // The day count is computed once here and stored with the item, and the list
                // screen shows this stored number.
                val item = JSONObject(mapOf("name" to name, "date" to date, "days" to days))
                // An index inside the array replaces in place and keeps the order. An index past
                // the end, or -1, appends; with three stored items, index 1 overwrites the second
                // and index 5 adds a fourth.
                if (index >= 0 && index < arr.length()) {
                    // 替换指定位置
                    arr.put(index, item)
                } else {
                    // 新增到末尾
                    arr.put(item)
                }

                // apply updates the in-memory preferences at once and writes to disk later, so the
                // list sees the new array when it resumes.
                sp.edit().putString("marks", arr.toString()).apply()
            } catch (_: Throwable) {}

            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_OK)
            finish()
        }

        btnDelete.setOnClickListener {
            // The delete button is only visible in edit mode, and this check stops a call with -1
            // from touching storage.
            if (index >= 0) {
                try {
                    val sp = getSharedPreferences("marks_prefs", MODE_PRIVATE)
                    val arrStr = sp.getString("marks", null)
                    if (!arrStr.isNullOrEmpty()) {
                        val arr = JSONArray(arrStr)
                        if (index >= 0 && index < arr.length()) {
                            // 删除指定位置：通过直接构造新的 JSONArray 实现
                            val newArr = JSONArray()
                            // Copies every element except the one at index, so later events move
                            // down by one: deleting index 1 of [a, b, c] stores [a, c].
                            for (i in 0 until arr.length()) {
                                if (i == index) continue
                                newArr.put(arr.getJSONObject(i))
                            }
                            sp.edit().putString("marks", newArr.toString()).apply()
                        }
                    }
                } catch (_: Throwable) {}
            }
            Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * Year, month and day are read from dateStr. A date already passed rolls to the next year. A
     * malformed string or a parse exception returns 0.
     */
    private fun calculateDaysUntil(dateStr: String): Int {
        try {
            val parts = dateStr.split("-")
            if (parts.size < 3) return 0
            // toInt throws on a non-numeric part, and the outer catch turns that into 0.
            val year = parts[0].toInt()
            val month = parts[1].toInt()
            val day = parts[2].toInt()
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)
            val eventDate = Calendar.getInstance()
            // set only stores a field, and all fields are resolved together the next time the time
            // is read, so setting the year last gives the same instant as setting it first.
            eventDate.set(Calendar.MONTH, month - 1)
            eventDate.set(Calendar.DAY_OF_MONTH, day)
            eventDate.set(Calendar.YEAR, year)
            eventDate.set(Calendar.HOUR_OF_DAY, 0)
            eventDate.set(Calendar.MINUTE, 0)
            eventDate.set(Calendar.SECOND, 0)
            eventDate.set(Calendar.MILLISECOND, 0)
            // Only a date strictly before today moves ahead a year. Today itself stays where it is
            // and gives 0.
            if (eventDate.before(today)) {
                eventDate.add(Calendar.YEAR, 1)
            }
            // A day is 86,400,000 ms. Both dates are at midnight, so an event two days away gives 2;
            // rounding keeps a 23- or 25-hour day across a clock change a whole day.
            val diff = Math.round((eventDate.timeInMillis - today.timeInMillis) / (1000.0 * 60 * 60 * 24)).toInt()
            return if (diff >= 0) diff else 0
        } catch (_: Throwable) {
            return 0
        }
    }
}
