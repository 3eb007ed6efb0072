/*
 * Lists the stored countdown events, shows the first one in a header card, and opens
 * MarkEditActivity to add or edit events. It reads the same "marks" JSON array that the edit
 * screen writes, rebuilding the list in initView and again in every onResume, so changes appear
 * when the user comes back. The adapter holds the same items list, so the rows update by clearing
 * and refilling that list and then notifying the adapter. A row's position is sent as the "index"
 * extra, which works because items keeps the stored array's order.
 */
package com.renbera.nyeh.mark

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renbera.nyeh.R
import com.renbera.nyeh.ad.AdUtil
import com.renbera.nyeh.base.EngineFragment
import com.renbera.nyeh.databinding.FragmentMarkBinding
import com.renbera.nyeh.splash.SerialConfig
import org.json.JSONArray

/**
 * 事件标记列表
 */
class MarkFragment : EngineFragment<FragmentMarkBinding>(R.layout.fragment_mark) {

    private lateinit var adapter: MarkAdapter
    /**
     * This list is shared by reference with the adapter, and only loadMarksFromPrefs changes it.
     */
    private val items = mutableListOf<MarkItem>()

    override fun initView() {
        binding.recyclerMarks.layoutManager = LinearLayoutManager(requireContext())
        adapter = MarkAdapter(items)
        binding.recyclerMarks.adapter = adapter

        binding.btnReminder.setOnClickListener {
            // 打开第一条事件进行编辑（如果有）
            if (items.isNotEmpty()) {
                val first = items[0]
                val intent = Intent(requireContext(), MarkEditActivity::class.java)
                intent.putExtra("index", 0)
                intent.putExtra("name", first.name)
                intent.putExtra("date", first.date)
                startActivity(intent)
            } else {
                // 没有事件时去新增
                startActivity(Intent(requireContext(), MarkEditActivity::class.java))
            }
        }
        binding.fabAdd.setOnClickListener {
            // No extras are sent, so the edit screen reads index -1 and adds a new event.
            startActivity(Intent(requireContext(), MarkEditActivity::class.java))
        }

        // 从 SharedPreferences 加载持久化事件
        loadMarksFromPrefs()

        // 按配置请求信息流广告（SerialConfig.adFlag == 1 时）
        if (SerialConfig.adFlag == 1) {
            AdUtil.requestFeedsAd(requireActivity(), binding.feedContainer)
        }
    }

    override fun onResume() {
        super.onResume()
        // 每次回到页面都从存储刷新数据
        loadMarksFromPrefs()
    }

    private fun loadMarksFromPrefs() {
        // Clearing first makes each load reflect only what is stored. If parsing fails partway,
        // the items read before the failure stay in the list.
        items.clear()
        try {
            val sp = requireContext().getSharedPreferences("marks_prefs", android.content.Context.MODE_PRIVATE)
            val arrStr = sp.getString("marks", null)
            if (!arrStr.isNullOrEmpty()) {
                val arr = JSONArray(arrStr)
                for (i in 0 until arr.length()) {
                    val obj = arr.getJSONObject(i)
                    // optString and optInt give an empty string or 0 for a missing field instead
                    // of throwing.
                    val name = obj.optString("name")
                    val date = obj.optString("date")
                    val days = obj.optInt("days", 0)
                    items.add(MarkItem(name, date, days))
                }
            }
        } catch (_: Throwable) {}

        // adapter must already be assigned, as initView does before its first call, because
        // reading an unassigned lateinit field throws.
        adapter.notifyDataSetChanged()

        // Exactly one of the two view sets is visible: the empty message, or the header, title and
        // list.
        if (items.isEmpty()) {
            binding.headerCard.visibility = View.GONE
            binding.tvSectionTitle.visibility = View.GONE
            binding.recyclerMarks.visibility = View.GONE
            binding.tvEmpty.visibility = View.VISIBLE
        } else {
            binding.headerCard.visibility = View.VISIBLE
            binding.tvSectionTitle.visibility = View.VISIBLE
            binding.recyclerMarks.visibility = View.VISIBLE
            binding.tvEmpty.visibility = View.GONE
            val first = items[0]
            binding.tvName.text = first.name
            binding.tvDate.text = first.date
            binding.tvCount.text = first.days.toString()
            binding.tvDays.text = "天后"
        }
    }

    override fun initData() {
    }

    private inner class MarkAdapter(private val list: List<MarkItem>) : RecyclerView.Adapter<MarkAdapter.VH>() {
        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.tvItemName)
            val date: TextView = itemView.findViewById(R.id.tvItemDate)
            val days: TextView = itemView.findViewById(R.id.tvItemDays)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_mark, parent, false)
            return VH(v)
        }

        override fun getItemCount(): Int = list.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = list[position]
            holder.name.text = item.name
            holder.date.text = item.date
            holder.days.text = item.days.toString()

            holder.itemView.setOnClickListener {
                val intent = Intent(requireContext(), MarkEditActivity::class.java)
                // position is captured when the row is bound and equals the item's index in the
                // stored array, which MarkEditActivity uses to replace or delete it.
                intent.putExtra("index", position)
                intent.putExtra("name", item.name)
                intent.putExtra("date", item.date)
                startActivity(intent)
            }
        }
    }
}
