/*
 * Shows invitation code association records in a RecyclerView, one row per record, filled from the
 * record's index, activation time, payment and commission amounts and state. Rows read from the
 * current list by position. setData replaces the list as a whole and redraws every row. Each row
 * has two status labels, tvStatus and tvStatusP, and the record's state decides which one is
 * visible and how it is styled.
 */
package com.quavoria.dama.ui.affiliate

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.quavoria.dama.R
import com.quavoria.dama.databinding.ItemTransactionBinding
import com.quavoria.dama.models.InvitationCodeAssociationRecord
import com.quavoria.dama.utils.AppUtil

class TransactionAdapter(
    private var transactions: List<InvitationCodeAssociationRecord> = emptyList()
) : RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {

    /**
     * The new list replaces the old one by reference, and notifyDataSetChanged rebinds every
     * visible row because no diffing is done.
     */
    fun setData(data: List<InvitationCodeAssociationRecord>) {
        transactions = data
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemTransactionBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(transactions[position])
    }

    override fun getItemCount(): Int = transactions.size

    inner class ViewHolder(private val binding: ItemTransactionBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * A null record returns before any view is touched, so a recycled row keeps whatever the
         * previous record put there.
         */
        fun bind(transaction: InvitationCodeAssociationRecord?) {
            transaction ?: return
            val context = binding.root.context

            // The record's index is formatted into the aff_transaction_number string resource.
            binding.tvTransactionNumber.setText(context.getString(R.string.aff_transaction_number, transaction.index))
            binding.tvActivatedTime.text = transaction.activated
            binding.tvPaymentLabel.text=context.getString(R.string.aff_payment_amount_label)
            // Amounts are converted to Long, passed to AppUtil.getPrice, and prefixed with a
            // dollar sign.
            binding.tvPaymentAmount.text="$${AppUtil.getPrice(transaction.payment_amount.toLong(),false)}"

            // commission 0 显示灰色
            binding.tvCommission.text="$${AppUtil.getPrice(transaction.commission_amount.toLong(),false)}"
            // Only a commission of exactly 0 takes the first color. Any other value, negative ones
            // included, takes the second.
            if (transaction.commission_amount == 0) {
                binding.tvCommission.setTextColor(0xFF838383.toInt())
            } else {
                binding.tvCommission.setTextColor(0xFF4DB9F7.toInt())
            }

            // Both labels get the same text. A state other than the three listed gets empty text.
            binding.tvStatus.text = when (transaction.state) {
                "UNDER_REVIEW" -> context.getString(R.string.aff_status_under_review)
                "PAID" -> context.getString(R.string.aff_status_paid)
                "REFUND" -> context.getString(R.string.aff_status_refunded)
                else -> ""
            }

            binding.tvStatusP.text = when (transaction.state) {
                "UNDER_REVIEW" -> context.getString(R.string.aff_status_under_review)
                "PAID" -> context.getString(R.string.aff_status_paid)
                "REFUND" -> context.getString(R.string.aff_status_refunded)
                else -> ""
            }

            // REFUND shows tvStatus with its own background and text color and hides tvStatusP.
            // UNDER_REVIEW and PAID both show tvStatusP with identical styling. Any other state
            // changes no visibility, so a recycled row keeps the previous record's visible label,
            // now with empty text.
            when (transaction.state) {
                "REFUND" -> {
                    binding.tvStatus.background=binding.root.context.getDrawable(R.drawable.bg_fee175_21)
                    binding.tvStatus.setTextColor(0xFF99561D.toInt())
                    binding.tvStatus.isVisible = true
                    binding.tvStatusP.isVisible = false
                }

                "UNDER_REVIEW" -> {
                    binding.tvStatusP.background=binding.root.context.getDrawable(R.drawable.bg_4db9f7_21)
                    binding.tvStatusP.setTextColor(0xFFFFFFFF.toInt())
                    binding.tvStatus.isVisible = false
                    binding.tvStatusP.isVisible = true

                }

                "PAID" -> {
                    binding.tvStatusP.background=binding.root.context.getDrawable(R.drawable.bg_4db9f7_21)
                    binding.tvStatusP.setTextColor(0xFFFFFFFF.toInt())
                    binding.tvStatus.isVisible = false
                    binding.tvStatusP.isVisible = true

                }
            }

        }
    }
}
