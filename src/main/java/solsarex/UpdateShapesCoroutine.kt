package solsarex

internal fun SolsaRexDialogFragment.updateShapes() {
    val shapeTitleAdapter = titleAdapter!!
    shapeGroups?.let {
        shapeTitleAdapter.dataList.clear()
        shapeTitleAdapter.dataList.addAll(it)
        shapeTitleAdapter.notifyDataSetChanged()
    }
    // Drops a pending AI_TASK_FAILED_MSG before choosing the next step.
    uiHandler?.removeMessages(SolsaRexDialogFragment.MainHandler.AI_TASK_FAILED_MSG)
    if (!canUseAi) {
        onAiFailed()
    } else if (aiBitmap == null) {
        loadAiBitmap()
    } else {
        val handler = uiHandler
        if (handler != null) {
            // Set before REFRESH_AI_MASK_MSG is posted 100 ms later.
            aiReady = true
            handler.sendEmptyMessageDelayed(SolsaRexDialogFragment.MainHandler.REFRESH_AI_MASK_MSG, 100L)
        }
    }
}
