/*
 * Shows a list of VIP plans in a RecyclerView, one plan_item row per plan, and reports taps
 * through an optional listener. onBindViewHolder passes the plan at each position to the
 * ViewHolder. The ViewHolder stores the plan, picks a title from known product ids or from the
 * plan's own title, and formats the price from micros. Both the row and its buy button send the
 * stored plan to the listener set by setClickListener.
 */
package com.soldelin.appvpn.vip;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.snipervpn.pro.R;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class GetVipPlanAdapter extends RecyclerView.Adapter<GetVipPlanAdapter.ViewHolder> {

    private Context context;
    private GetVipItemListener mListener;

    /**
     * The caller's list is kept by reference, not copied. Later changes to it show only after the
     * adapter is notified.
     */
    private final List<VipPlan> items;

    public GetVipPlanAdapter(Context context, List<VipPlan> items) {
        this.context = context;
        this.items = items;
    }

    public void setClickListener(GetVipItemListener listener) {
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.plan_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface GetVipItemListener {
        void onItemClick(VipPlan plan);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final String CURRENCY_PLACEHOLDER = "%s %s";
        /**
         * priceAmountMicros is divided by this to get whole currency units.
         */
        public static final int DIVIDER = 1000000;
        public static final String PATTERN = "##0.00";

        public TextView planTitle;
        public TextView baseCost;
        public TextView specialCost;
        public TextView specialCostDiscount;
        public Button buyButton;

        public VipPlan plan;

        public ViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            this.planTitle = itemView.findViewById(R.id.title);
            this.baseCost = itemView.findViewById(R.id.base_cost);
            this.specialCost = itemView.findViewById(R.id.special_cost);
            this.specialCostDiscount = itemView.findViewById(R.id.special_offer_discount);
            this.buyButton = itemView.findViewById(R.id.buy_button);
            this.buyButton.setOnClickListener(this);
        }

        public void setData(VipPlan plan) {
            this.plan = plan;
            // Only the purchased case restyles the row. An unpurchased plan leaves the button
            // text, colours and background as they already are.
            if (plan.isPurchased) {
                buyButton.setText(R.string.purchased_title);
                planTitle.setTextColor(ContextCompat.getColor(context,R.color.accentGray));
                baseCost.setTextColor(ContextCompat.getColor(context,R.color.accentGray));
                buyButton.setBackgroundResource(R.drawable.purchased_button_bckgnd);
            }

            String planTitleText;
            if(plan.productId.equals("1_month")) {
                planTitleText = context.getString(R.string.vip_one_month) ;
            } else if (plan.productId.equals("1_month_sub")) {
                planTitleText = context.getString(R.string.vip_monthly_sub);
            } else if (plan.productId.equals("6_months_sub")) {
                planTitleText = context.getString(R.string.vip_six_months_sub);
            } else {
                planTitleText = plan.title;
            }
            planTitle.setText(planTitleText);
            // Example: 4,990,000 micros / 1,000,000 = 4.99. The pattern ##0.00 always keeps two
            // decimals and at least one integer digit, so 0.5 becomes 0.50. DecimalFormat uses the
            // default locale's decimal separator, while Locale.US governs only the outer format.
            float cost = plan.priceAmountMicros / (float) DIVIDER;
            DecimalFormat decimalFormat = new DecimalFormat(PATTERN);
            String formatPrice = decimalFormat.format(cost);
            // The currency field comes first, then the formatted price, separated by a space.
            baseCost.setText(String.format(Locale.US, CURRENCY_PLACEHOLDER, plan.priceCurr, formatPrice));

        }

        @Override
        public void onClick(View v) {
            // Taps made before setClickListener, or after it is set to null, are ignored.
            if (mListener != null) {
                mListener.onItemClick(plan);
            }
        }
    }

}
