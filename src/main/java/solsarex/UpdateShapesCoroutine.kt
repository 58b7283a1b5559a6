package solsarex

internal fun SolsaRexDialogFragment.updateShapes() {
    val shapeTitleAdapter = titleAdapter!!
    shapeGroups?.let {
        shapeTitleAdapter.dataList.clear()
        shapeTitleAdapter.dataList.addAll(it)
        shapeTitleAdapter.notifyDataSetChanged()
    }
    // Drops a pending message 2 before choosing the next step.
    uiHandler?.removeMessages(2)
    if (!canUseAi) {
        onAiFailed()
    } else if (aiBitmap == null) {
        loadAiBitmap()
    } else {
        val handler = uiHandler
        if (handler != null) {
            // Set before message 1 is posted 100 ms later.
            aiReady = true
            handler.sendEmptyMessageDelayed(1, 100L)
        }
    }
}
