package com.soldelin.appvpn.share;

public interface OptionClickListener {
    void onItemClick(Option option);
}
