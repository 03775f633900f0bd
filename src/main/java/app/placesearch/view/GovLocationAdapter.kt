/*
 * Lists government location suggestions in a RecyclerView on the platform two-line row, with the
 * name above and the address below. Callers swap the whole list through replaceItems or empty it
 * through clearAll, and each of these redraws every row. A tap on a row hands its GovLocation to
 * the onClick callback passed in at construction.
 */
package app.placesearch.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.basic.placesearch.adapter.ClearableAdapter

/**
 * 政府部門地點適配器
 * 用於顯示政府部門地點建議，支援點擊事件
 */
class GovLocationAdapter(
    private val onClick: (GovLocation) -> Unit
) : RecyclerView.Adapter<GovLocationAdapter.GovLocationViewHolder>(), ClearableAdapter {
    private val items = mutableListOf<GovLocation>()

    /**
     * 替換整個列表
     * @param list 新列表
     */
    fun replaceItems(list: List<GovLocation>) {
        // Clearing first makes the new list replace the old rows rather than extend them;
        // notifyDataSetChanged then rebinds all rows, since no diff is computed.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 清空所有項目
     */
    override fun clearAll() { items.clear(); notifyDataSetChanged() }

    /**
     * 創建 ViewHolder
     * @param parent 父視圖
     * @param viewType 視圖類型
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GovLocationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        return GovLocationViewHolder(view)
    }

    /**
     * 綁定 ViewHolder 數據
     * @param holder ViewHolder 實例
     * @param position 項目位置
     */
    override fun onBindViewHolder(holder: GovLocationViewHolder, position: Int) {
        holder.bind(items[position], onClick)
    }

    /**
     * 獲取項目數量
     * @return 項目數量
     */
    override fun getItemCount(): Int = items.size

    /**
     * 政府部門地點 ViewHolder
     */
    class GovLocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameView: TextView = itemView.findViewById(android.R.id.text1)
        private val addressView: TextView = itemView.findViewById(android.R.id.text2)

        /**
         * 綁定數據到視圖
         * @param item 政府部門地點對象
         * @param onClick 點擊事件回調
         */
        fun bind(item: GovLocation, onClick: (GovLocation) -> Unit) {
            nameView.text = item.name
            // Without an address the coordinates show instead, so x 1.5 and y 2.0 read "1.5, 2.0".
            addressView.text = item.address ?: "${item.x}, ${item.y}"
            // The listener is set on every bind, so a recycled row reports the item it now shows.
            itemView.setOnClickListener { onClick(item) }
        }
    }
}
