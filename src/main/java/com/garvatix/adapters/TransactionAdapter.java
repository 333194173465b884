/*
 * Binds a caller-owned list of TransactionRecord, held by reference, to RecyclerView rows built
 * from item_transaction. onCreateViewHolder inflates a row, and its ViewHolder caches the seven
 * TextViews. onBindViewHolder then fills them from the record at that position and colours the
 * status using the four status words, which it reads from the shared SessionManager on every bind.
 */
package com.garvatix.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvatix.R;
import com.garvatix.core.AppConstants;
import com.garvatix.models.TransactionRecord;
import com.garvatix.session.SessionManager;

import java.util.List;

/**
 * Rows of stored transactions. The status text is coloured by comparing it with the stored status
 * words in the session: success green, pending blue, failed red, not found purple.
 */
public class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {
    private SessionManager session;
    private List<TransactionRecord> records;

    public TransactionAdapter(SessionManager session, List<TransactionRecord> records) {
        this.session = session;
        this.records = records;
    }

    /**
     * Looking the views up once here means each later bind only sets text and colour on the cached
     * fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView number, operator, amount, status, dateTime, transId, ref;

        public ViewHolder(View view) {
            super(view);
            number = (TextView) view.findViewById(R.id.tx_number);
            operator = (TextView) view.findViewById(R.id.tx_operator);
            amount = (TextView) view.findViewById(R.id.tx_amount);
            status = (TextView) view.findViewById(R.id.tx_status);
            dateTime = (TextView) view.findViewById(R.id.tx_datetime);
            transId = (TextView) view.findViewById(R.id.tx_transid);
            ref = (TextView) view.findViewById(R.id.tx_ref);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position comes from the RecyclerView and stays below getItemCount, which is the size
        // of the same list.
        TransactionRecord record = records.get(position);
        holder.number.setText(record.getNumber());
        holder.operator.setText(record.getOpname());
        // The amount follows RUPEE_SYMBOL with no space or formatting, so a stored 50 shows as the
        // symbol followed directly by 50.
        holder.amount.setText(AppConstants.RUPEE_SYMBOL + record.getAmount());
        holder.status.setText(record.getStatus());
        // equals is called on the session word, so a null record status matches no branch and no
        // colour is set in this call. If two session words are the same, the first matching branch
        // wins.
        if (session.getDeviceItem23().equals(record.getStatus())) {
            holder.status.setTextColor(Color.parseColor(AppConstants.COLOR_GREEN));
        } else if (session.getDeviceItem20().equals(record.getStatus())) {
            holder.status.setTextColor(Color.parseColor(AppConstants.COLOR_BLUE));
        } else if (session.getDeviceItem25().equals(record.getStatus())) {
            holder.status.setTextColor(Color.parseColor(AppConstants.COLOR_RED));
        } else if (session.getDeviceItem26().equals(record.getStatus())) {
            holder.status.setTextColor(Color.parseColor(AppConstants.COLOR_PURPLE));
        }
        // Date and time are joined with a single space, in that order.
        holder.dateTime.setText(record.getDate() + " " + record.getTime());
        holder.transId.setText(record.getTransId());
        holder.ref.setText(record.getSourceref());
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
