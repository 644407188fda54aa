package com.soldelin.appvpn.appsheet;

/**
 * The main screen's app sheet, as AppSheetActionsBuilderMain builds it.
 */
public class VPNSheetActionsBuilder extends AppSheetActionsBuilderMain {
}
