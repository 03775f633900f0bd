package app.placesearch.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.libraries.places.api.model.AutocompletePrediction
import hk.com.squarefoot.app.R

/**
 * Google Places API 預測適配器
 * 使用 ListAdapter 和 DiffUtil
 */
class PredictionAdapter(
    private val onClick: (AutocompletePrediction) -> Unit
) : ListAdapter<AutocompletePrediction, PredictionAdapter.PredictionViewHolder>(PredictionDiffCallback()) {

    /**
     * 創建 ViewHolder
     * @param parent 父視圖
     * @param viewType 視圖類型
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PredictionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_place_prediction, parent, false)
        return PredictionViewHolder(view)
    }

    /**
     * 綁定 ViewHolder 數據
     * @param holder ViewHolder 實例
     * @param position 項目位置
     */
    override fun onBindViewHolder(holder: PredictionViewHolder, position: Int) {
        val item = getItem(position)
        // Passing null returns the text without highlight spans for the matched query.
        holder.primaryText.text = item.getPrimaryText(null)
        holder.secondaryText.text = item.getSecondaryText(null)
        // Captures the item bound at this moment, so a click reports what the row shows rather
        // than a later position lookup.
        holder.itemView.setOnClickListener { onClick(item) }
    }

    /**
     * Google Places 預測項目 ViewHolder
     */
    class PredictionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both ids must exist in item_place_prediction, otherwise findViewById fails when the
         * holder is created.
         */
        val primaryText: TextView = itemView.findViewById(R.id.tvPrimary)
        val secondaryText: TextView = itemView.findViewById(R.id.tvSecondary)
    }

    /**
     * 預測項目差異回調
     */
    class PredictionDiffCallback : DiffUtil.ItemCallback<AutocompletePrediction>() {
        /**
         * 判斷項目是否相同
         * @param oldItem 舊項目
         * @param newItem 新項目
         * @return 是否相同
         */
        override fun areItemsTheSame(oldItem: AutocompletePrediction, newItem: AutocompletePrediction): Boolean {
            // Identity is the place id: a prediction with the same id but new text is treated as
            // changed content, not a new row, so its row is rebound in place.
            return oldItem.placeId == newItem.placeId
        }

        /**
         * 判斷項目內容是否相同
         * @param oldItem 舊項目
         * @param newItem 新項目
         * @return 內容是否相同
         */
        override fun areContentsTheSame(oldItem: AutocompletePrediction, newItem: AutocompletePrediction): Boolean {
            // AutocompletePrediction.getFullText() 返回 Spannable，這裡轉字串比較
            return oldItem.getFullText(null).toString() == newItem.getFullText(null).toString()
        }
    }
}
