/*
 * Runs a three-option voting screen whose vote counts, dates and last choice live in the private
 * "vote_prefs" SharedPreferences. On creation it reads a stored JSON array of three objects, falls
 * back to built-in counts and today's date for anything missing, shows the values and re-checks
 * the previously chosen option. Submitting adds one vote to the checked option, stamps it with
 * today's date, rewrites the whole array plus the selection, refreshes the labels and closes the
 * screen. A feed ad is requested only when SerialConfig.adFlag equals 1.
 */
package com.renbera.nyeh.homepage

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.drake.statusbar.darkMode
import com.drake.statusbar.statusBarColor
import com.renbera.nyeh.R
import com.renbera.nyeh.ad.AdUtil
import com.renbera.nyeh.splash.SerialConfig
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class VoteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vote)

        statusBarColor(ContextCompat.getColor(this, R.color.bg_main_title))
        darkMode(false)

        val back = findViewById<ImageView>(R.id.ivBack)
        val rg = findViewById<RadioGroup>(R.id.rgOptions)
        val rb1 = findViewById<RadioButton>(R.id.rb1)
        val rb2 = findViewById<RadioButton>(R.id.rb2)
        val rb3 = findViewById<RadioButton>(R.id.rb3)
        val tvDate1 = findViewById<TextView>(R.id.tvDate1)
        val tvCount1 = findViewById<TextView>(R.id.tvCount1)
        val tvDate2 = findViewById<TextView>(R.id.tvDate2)
        val tvCount2 = findViewById<TextView>(R.id.tvCount2)
        val tvDate3 = findViewById<TextView>(R.id.tvDate3)
        val tvCount3 = findViewById<TextView>(R.id.tvCount3)
        val btnSubmit = findViewById<TextView>(R.id.btnConfirmVote)
        val btnBack = findViewById<TextView>(R.id.btnBackVote)

        // 广告：按配置加载 feeds
        if (SerialConfig.adFlag == 1) {
            val adFeeds = findViewById<ViewGroup>(R.id.feed_container)
            AdUtil.requestFeedsAd(this, adFeeds)
        }

        back.setOnClickListener { finish() }
        btnBack.setOnClickListener { finish() }

        // Each click listener checks its own button and clears the other two, so at most one
        // option is checked when the submit handler reads them.
        rb1.setOnClickListener { rb1.isChecked = true; rb2.isChecked = false; rb3.isChecked = false }
        rb2.setOnClickListener { rb1.isChecked = false; rb2.isChecked = true; rb3.isChecked = false }
        rb3.setOnClickListener { rb1.isChecked = false; rb2.isChecked = false; rb3.isChecked = true }

        // 本地存储投票数据
        val prefs = getSharedPreferences("vote_prefs", MODE_PRIVATE)
        // Null on first launch, which leaves the defaults below in place.
        val raw = prefs.getString("vote_data", null)
        // -1 marks no earlier vote; the later when has no branch for it, so nothing is
        // pre-checked.
        val lastVoted = prefs.getInt("vote_selected", -1)

        // 默认数据
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Defaults are shown when nothing is stored, the array has fewer than three entries, or
        // parsing throws.
        var v1 = 12845;
        var v2 = 10752;
        var v3 = 9731
        var d1 = today;
        var d2 = today;
        var d3 = today
        try {
            if (!raw.isNullOrEmpty()) {
                val arr = JSONArray(raw)
                if (arr.length() >= 3) {
                    // All three objects are fetched before any assignment, so a non-object element
                    // throws first and leaves every default untouched; entries past index 2 are
                    // ignored.
                    val o1 = arr.getJSONObject(0)
                    val o2 = arr.getJSONObject(1)
                    val o3 = arr.getJSONObject(2)
                    // optInt and optString keep the current default when a key is absent, so each
                    // field falls back on its own.
                    v1 = o1.optInt("votes", v1);
                    v2 = o2.optInt("votes", v2);
                    v3 = o3.optInt("votes", v3)
                    d1 = o1.optString("date", d1);
                    d2 = o2.optString("date", d2);
                    d3 = o3.optString("date", d3)
                }
            }
        } catch (_: Throwable) {
        }

        tvDate1.text = d1; tvCount1.text = "当前票数: $v1"
        tvDate2.text = d2; tvCount2.text = "当前票数: $v2"
        tvDate3.text = d3; tvCount3.text = "当前票数: $v3"

        // 显示上次选择
        when (lastVoted) {
            0 -> {
                rb1.isChecked = true; rb2.isChecked = false; rb3.isChecked = false
            }

            1 -> {
                rb1.isChecked = false; rb2.isChecked = true; rb3.isChecked = false
            }

            2 -> {
                rb1.isChecked = false; rb2.isChecked = false; rb3.isChecked = true
            }
        }

        btnSubmit.setOnClickListener {
            // Checked in index order; the index matches the array position written below and the
            // stored selection.
            val selected = when {
                rb1.isChecked -> 0
                rb2.isChecked -> 1
                rb3.isChecked -> 2
                else -> -1
            }
            if (selected == -1) {
                // Nothing is saved or closed when no option is checked.
                Toast.makeText(this, "请选择一个选项再投票", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // 累加票数并记录当天日期
            when (selected) {
                0 -> {
                    // Example: with defaults, choosing option 0 turns 12845 into 12846 and sets
                    // only date 1 to today, while the other two keep their counts and dates.
                    v1 += 1; d1 = today
                }

                1 -> {
                    v2 += 1; d2 = today
                }

                2 -> {
                    v3 += 1; d3 = today
                }
            }
            try {
                // The array is rebuilt with all three entries in order so the next launch reads
                // indexes 0 to 2 back into the same options.
                val arr = JSONArray()
                arr.put(JSONObject(mapOf("votes" to v1, "date" to d1)))
                arr.put(JSONObject(mapOf("votes" to v2, "date" to d2)))
                arr.put(JSONObject(mapOf("votes" to v3, "date" to d3)))
                val editor = prefs.edit()
                editor.putString("vote_data", arr.toString())
                editor.putInt("vote_selected", selected)
                // commit writes synchronously, so the data is stored before finish closes the
                // screen; a failure here is swallowed and the screen still closes.
                editor.commit()
            } catch (_: Throwable) {
            }
            // 更新 UI
            tvCount1.text = "当前票数: $v1";
            tvCount2.text = "当前票数: $v2";
            tvCount3.text = "当前票数: $v3"
            tvDate1.text = d1;
            tvDate2.text = d2;
            tvDate3.text = d3
            finish()
        }
    }
}
