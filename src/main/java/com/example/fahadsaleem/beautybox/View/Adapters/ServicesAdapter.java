/*
 * Lists services by id and fills each row's name and price from an asynchronous backend lookup
 * after the row is bound. The view flag set at construction chooses the mode. When it is false,
 * each row gets a remove action that deletes the service for the signed-in user and then redraws
 * the list. When it is true, that action is hidden. setServicesList must supply the ids before any
 * row is shown.
 */
package com.example.fahadsaleem.beautybox.View.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.fahadsaleem.beautybox.Model.FunctionalityModels.BeautyBoxBackend;
import com.example.fahadsaleem.beautybox.Model.StaticModels.ServiceBasics;
import com.example.fahadsaleem.beautybox.R;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

public class ServicesAdapter  extends RecyclerView.Adapter<ServicesAdapter.ClientViewHolder>{

    public static class ClientViewHolder extends RecyclerView.ViewHolder {

        TextView serviceName,servicePrice,removeService;

        public ClientViewHolder(View view) {
            super(view);
            serviceName=view.findViewById(R.id.serviceNameList);
            servicePrice=view.findViewById(R.id.servicePriceList);
            removeService=view.findViewById(R.id.removeServiceList);
        }
    }

    Context context;
    ArrayList<String> servicesList;
    /**
     * True for read-only display. It is checked inside each lookup callback, so it is read when
     * the result arrives rather than at bind time.
     */
    Boolean view;


    public ServicesAdapter(Context context,Boolean view) {
        this.context=context;
        this.view=view;

    }

    @NonNull
    @Override
    public ClientViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_service, viewGroup, false);
        return new ClientViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ClientViewHolder holder, final int i) {
        // Nothing is set on the row before the lookup. The text is written only when the backend
        // answers, and a null result returns without touching the row.
        BeautyBoxBackend.getInstance().loadServiceBasics(servicesList.get(i), new BeautyBoxBackend.OnServiceBasicsLoadedListener() {
            @Override
            public void onServiceBasicsLoaded(ServiceBasics serviceBasics) {
                if (serviceBasics==null)
                    return;
                holder.serviceName.setText(serviceBasics.serviceName);
                // The price is the pound sign joined to servicePrice by string concatenation, so a
                // stored 25 shows as "£25" with no rounding or formatting.
                holder.servicePrice.setText("£"+serviceBasics.servicePrice);
                if(!view){
                    holder.removeService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Position i is captured when the row is bound, and the id is read
                            // from servicesList again at click time. getCurrentUser() is
                            // dereferenced directly, so this path needs a signed-in user.
                            BeautyBoxBackend.getInstance().removeService(servicesList.get(i), FirebaseAuth.getInstance().getCurrentUser().getUid(), new BeautyBoxBackend.OnServiceRemovedListener() {
                                @Override
                                public void onRemoved() {
                                    // Redraws every row once the backend confirms removal.
                                    // servicesList itself is not changed here.
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    });
                }
                else{
                    // INVISIBLE rather than GONE keeps the space the control takes, so rows keep
                    // the same layout in both modes.
                    holder.removeService.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows until setServicesList supplies ids, so onBindViewHolder never reads a null
        // list.
        if(servicesList==null)
            return 0;
        return servicesList.size();
    }

    /**
     * Keeps the caller's list reference and redraws all rows.
     */
    public void setServicesList(ArrayList<String> services){
        servicesList=services;
        notifyDataSetChanged();
    }
}
