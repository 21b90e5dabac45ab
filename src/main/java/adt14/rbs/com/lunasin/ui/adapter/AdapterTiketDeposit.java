/*
 * Lists deposit-ticket history in a RecyclerView backed by itemList, inflating list_tiket_deposit
 * per row. onBindViewHolder treats isMessage items as plain text rows showing only waktu, with no
 * click handling. Other items show nominalUnik, a dd/MM/yy date and a coloured status label mapped
 * from a code, on alternating backgrounds. A tap calls onItemClicked on the owning
 * ActivityRiwayatTiketDeposit with the holder. setListItem swaps the list without notifying, so
 * the caller must refresh the adapter.
 */
package adt14.rbs.com.lunasin.ui.adapter;

import adt14.rbs.com.lunasin.R;
import adt14.rbs.com.lunasin.helper.LunasinUtil;
import adt14.rbs.com.lunasin.model.RiwayatTiketDepositItem;
import adt14.rbs.com.lunasin.ui.history_tiket_deposit.ActivityRiwayatTiketDeposit;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AdapterTiketDeposit extends RecyclerView.Adapter<AdapterTiketDeposit.RiwayatTiketDepositHolder>{

    private ArrayList<RiwayatTiketDepositItem> itemList;
    private final ActivityRiwayatTiketDeposit mListener;

    public AdapterTiketDeposit(ActivityRiwayatTiketDeposit listener) {
        mListener = listener;
        itemList = new ArrayList<RiwayatTiketDepositItem>();
    }

    @Override
    public RiwayatTiketDepositHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_tiket_deposit, parent, false);
        return new RiwayatTiketDepositHolder(view);
    }


    @Override
    public void onBindViewHolder(final RiwayatTiketDepositHolder holder, int position) {

        // Binding the item to the holder lets the click listener report the item at tap time, even
        // after the holder is recycled for another position.
        holder.item = itemList.get(position);

        if(holder.item.isMessage){
            holder.mNominalView.setText("");
            holder.mTglView.setText(holder.item.waktu);
            holder.mStatusView.setText("");
            // Clearing the listener stops a recycled holder from keeping a data row's click
            // behaviour while it shows a message.
            holder.mView.setOnClickListener(null);

        }else {
            // The amount shown is nominalUnik, formatted by LunasinUtil.dotThousandSeparator.
            holder.mNominalView.setText(LunasinUtil.dotThousandSeparator(holder.item.nominalUnik));
            // The date comes from characters 8-9, 5-6 and 2-3 of waktu, and any time part is left
            // out. waktu must be at least 10 characters long.
            holder.mTglView.setText(holder.item.waktu.substring(8,10)+"/"+holder.item.waktu.substring(5,7)+"/"+holder.item.waktu.substring(2,4));

            // status codes: "1" success, "0" waiting for transfer, "2" failed
            String statusLabel = "";
            // statusLabel starts empty, so a code outside "0", "1" and "2" shows blank text and
            // leaves the text colour from the holder's previous bind. A null status throws
            // NullPointerException at this call.
            if(holder.item.status.equals("1")){
                holder.mStatusView.setTextColor(Color.parseColor("#009900"));
                statusLabel = "Sukses";
            }else if(holder.item.status.equals("0")){
                holder.mStatusView.setTextColor(Color.parseColor("#999900"));
                statusLabel = "Menunggu Transfer";
            }else if(holder.item.status.equals("2")){
                holder.mStatusView.setTextColor(Color.parseColor("#990000"));
                statusLabel = "Gagal";
            }

            holder.mStatusView.setText(statusLabel);

            // Even positions are white and odd ones light grey, so neighbouring data rows
            // alternate.
            holder.mView.setBackgroundColor(Color.parseColor(position%2==0 ? "#FFFFFF" : "#F9f9f9"));

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mListener is final and set only in the constructor. The check only matters
                    // when the adapter was built with a null activity.
                    if (null != mListener) {
                        mListener.onItemClicked(holder);
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public ArrayList<RiwayatTiketDepositItem> getListItem() {
        return itemList;
    }

    /**
     * The list is stored by reference, and no notify call follows, so the view keeps showing old
     * rows until the caller refreshes it.
     */
    public void setListItem(ArrayList<RiwayatTiketDepositItem> list){
        itemList = list;
    }

    public class RiwayatTiketDepositHolder extends RecyclerView.ViewHolder{
        public final View mView;

        public final TextView mNominalView;
        public final TextView mTglView;
        public final TextView mStatusView;
        public RiwayatTiketDepositItem item;

        public RiwayatTiketDepositHolder(View view) {
            super(view);
            mView = view;

            mNominalView = (TextView) view.findViewById(R.id.nominal_tiket_deposit);
            mTglView = (TextView) view.findViewById(R.id.tgl_tiket_deposit);
            mStatusView = (TextView) view.findViewById(R.id.status_tiket_deposit);
        }
    }
}
