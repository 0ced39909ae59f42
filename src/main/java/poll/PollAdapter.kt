/*
 * Lists a poll's options using a voted flag that is fixed at construction. While voted is not
 * true, each row passes its option to onVote on tap and the percentage stays hidden. Once voted is
 * true, the percentage shows and tapping does nothing. To show results after a vote, build a new
 * adapter with voted = true.
 */
package poll

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garreno.app.databinding.ItemPollOptionBinding
import com.garreno.persistence.model.PollResult

/** A poll's options; before the user has voted a tap votes for one, after it each shows its share. */
class PollAdapter(private val onVote: (PollResult) -> Unit, private val voted: Boolean?) :
    ListAdapter<PollResult, PollAdapter.OptionHolder>(object : DiffUtil.ItemCallback<PollResult>() {
        override fun areItemsTheSame(oldItem: PollResult, newItem: PollResult) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: PollResult, newItem: PollResult) = oldItem == newItem
    }) {

    class OptionHolder(val binding: ItemPollOptionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionHolder(ItemPollOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = getItem(position)
        holder.binding.optionText.text = option.option
        /**
         * A null percent is shown as "0%".
         */
        holder.binding.optionPercent.text = "${option.percent ?: 0}%"
        holder.binding.optionPercent.visibility = if (voted == true) View.VISIBLE else View.GONE
        /**
         * Holders are reused, so every bind sets or clears the listener. A null voted counts as
         * not voted.
         */
        holder.itemView.setOnClickListener(if (voted == true) null else View.OnClickListener { onVote(option) })
    }
}
