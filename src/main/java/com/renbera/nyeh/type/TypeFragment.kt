/*
 * Shows the user's saved favorite books in a two-column grid, with each cell's reading progress as
 * a percentage, and opens a book's detail screen when its cell is tapped. `initView` builds the
 * adapter over the shared `favorites` list and then loads it. `loadFavorites` runs again on every
 * resume, so changes saved elsewhere show up when the screen returns. Favorites come from a JSON
 * list in shared preferences. Progress combines two other preference stores: the last-read chapter
 * id per book and a cached chapter list per series.
 */
package com.renbera.nyeh.type

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renbera.nyeh.R
import com.renbera.nyeh.ad.AdUtil
import com.renbera.nyeh.base.EngineFragment
import com.renbera.nyeh.comic.ComicDetailActivity
import com.renbera.nyeh.comic.bean.BookItemBean
import com.renbera.nyeh.comic.utils.ImageLoadUtil
import com.renbera.nyeh.databinding.FragmentTypeBinding
import com.renbera.nyeh.splash.SerialConfig

class TypeFragment : EngineFragment<FragmentTypeBinding>(R.layout.fragment_type) {

    /**
     * The adapter keeps this same list instance, so reloads clear and refill it in place instead
     * of assigning a new list.
     */
    private val favorites = mutableListOf<BookItemBean>()

    private lateinit var favAdapter: FavAdapter

    override fun initView() {

        binding.rvFavorites.layoutManager = GridLayoutManager(requireContext(), 2)

        // `favAdapter` must be assigned before `loadFavorites` runs, because loading calls
        // `notifyDataSetChanged` on it.
        favAdapter = FavAdapter(favorites) {
            ComicDetailActivity.start(requireContext(), it)
        }

        binding.rvFavorites.adapter = favAdapter

        loadFavorites()

        if (SerialConfig.adFlag == 1) {
            AdUtil.requestFeedsAd(requireActivity(), binding.feedContainer)
        }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        loadFavorites()
    }

    private fun loadFavorites() {

        try {

            val sp = requireContext().getSharedPreferences("fav_books", android.content.Context.MODE_PRIVATE)

            // A missing key, meaning no favorites have been saved yet, gives null and is treated
            // as an empty list.
            val json = sp.getString("fav_list", null)

            val gson = Gson()

            // The `TypeToken` keeps the generic element type, so Gson builds `BookItemBean`
            // objects rather than untyped maps.
            val type = object : TypeToken<MutableList<BookItemBean>>() {}.type

            val list: List<BookItemBean> =
                if (json != null) gson.fromJson(json, type) else mutableListOf()

            // Parsing happens before this clear, so a JSON error leaves the previously shown list
            // intact.
            favorites.clear()
            favorites.addAll(list)

            favAdapter.notifyDataSetChanged()

            // Swaps the grid for the empty-state text whenever no favorites remain.
            if (favorites.isEmpty()) {
                binding.rvFavorites.visibility = View.GONE
                binding.tvEmptyFavorites.visibility = View.VISIBLE
            } else {
                binding.rvFavorites.visibility = View.VISIBLE
                binding.tvEmptyFavorites.visibility = View.GONE
            }

        } catch (e: Exception) {
            // Any failure is only logged, and the list and visibility stay as they were.
            e.printStackTrace()
        }
    }

    // ================= ADAPTER =================

    private class FavAdapter(
        private val items: List<BookItemBean>,
        private val onClick: (BookItemBean) -> Unit
    ) : RecyclerView.Adapter<FavAdapter.VH>() {

        class VH(view: View) : RecyclerView.ViewHolder(view) {
            val ivCover: ImageView = view.findViewById(R.id.ivCover)
            val tvTitle: TextView = view.findViewById(R.id.tv_book_title)
            /**
             * This view shows reading progress, not a score.
             */
            val tvScore: TextView = view.findViewById(R.id.tv_view_count)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_collect, parent, false)
            return VH(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]


            // Falls back to `title` when `name` is null or blank.
            holder.tvTitle.text = if (item.name.isNullOrBlank()) item.title else item.name


            try {
                val ctx = holder.itemView.context
                // 読み: reading_progress.book_<seriesId>
                val prog = ctx.getSharedPreferences("reading_progress", android.content.Context.MODE_PRIVATE)
                // Holds the id of the last chapter read for this book, or null if it was never
                // opened.
                val lastRead = prog.getString("book_${item.id}", null)

                val percentText = if (!lastRead.isNullOrEmpty()) {
                    // Chapter listキャッシュから順位を算出 (1-based)
                    val sp = ctx.getSharedPreferences("chapter_list_cache", android.content.Context.MODE_PRIVATE)
                    val listJson = sp.getString("series_${item.id}", null)
                    if (!listJson.isNullOrEmpty()) {
                        val gson = Gson()
                        val arr = gson.fromJson(listJson, Array<ChapterInfoLocal>::class.java)
                        val list = arr.toList()
                        val total = list.size
                        // The stored id is matched against the cached chapters. A value of -1
                        // means the chapter is no longer in the cache.
                        val idx = list.indexOfFirst { it.id == lastRead }
                        if (idx >= 0 && total > 0) {
                            // Uses 1-based position with integer division. For example, the 3rd of
                            // 12 chapters gives (2+1)*100/12 = 25, and the last chapter gives 100.
                            val percent = ((idx + 1) * 100 / total).coerceIn(0, 100)
                            "已读 ${percent}%"
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
                } else {
                    ""
                }
                // No saved progress, no cached chapter list, or an unmatched chapter all display
                // 0%.
                if (percentText.isEmpty()) {
                    holder.tvScore.text = "已读 0%"
                } else {
                    holder.tvScore.text = percentText
                }
            } catch (e: Throwable) {
                // A corrupt cache or any other error also falls back to 0%, so one bad entry
                // cannot break the grid.
                holder.tvScore.text = "已读 0%"
            }

            if (item.coverUrl.isNotEmpty()) {
                // Books with no cover URL show the app icon instead.
                ImageLoadUtil.showImgWithDefault(holder.ivCover, item.coverUrl)
            } else {
                holder.ivCover.setImageResource(R.mipmap.ic_app)
            }

            // The listener is reset on every bind, so a recycled view always opens the item it
            // currently shows.
            holder.itemView.setOnClickListener {
                onClick(item)
            }
        }
    }

    // Local chapter info holder for parsing the cached chapter list
    private data class ChapterInfoLocal(val id: String = "", val number: String = "")
}
