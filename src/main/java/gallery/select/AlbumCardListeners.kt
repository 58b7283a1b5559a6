package gallery.select

import android.animation.ValueAnimator
import android.view.View
import androidx.fragment.app.Fragment
import belbenor.cutout.photoeditor.R

/**
 * A picker fragment with an album card (select_album_card) over its grid and a mask
 * (select_album_card_mask) under the card. The album toggle is off while the card moves.
 */
interface AlbumCardHost {
    var upDownEnabled: Boolean
}

private fun Fragment.cardView(id: Int): View? = view?.findViewById(id)

/** Slides the card in from one card height above (up: opening) or back out. */
class AlbumCardTranslateListener(private val owner: Fragment, private val height: Float, private val up: Boolean) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val card = owner.cardView(R.id.select_album_card) ?: return
        val mask = owner.cardView(R.id.select_album_card_mask) ?: return
        card.translationY = animation.animatedValue as Float
        if (up && animation.animatedFraction == 0f) {
            card.visibility = View.VISIBLE
            mask.visibility = View.VISIBLE
        }
        if (!up && animation.animatedFraction == 1f) {
            card.visibility = View.INVISIBLE
            mask.visibility = View.GONE
        }
    }
}

/** Fades the card in or out. */
class AlbumCardAlphaListener(private val owner: Fragment) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.cardView(R.id.select_album_card)?.alpha = animation.animatedValue as Float
    }
}

/** Dims the grid under the card through the mask (0 to 0.9), keeping the album toggle off meanwhile. */
class AlbumCardMaskListener(private val owner: Fragment, private val up: Boolean) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        owner.cardView(R.id.select_album_card_mask)?.alpha = animation.animatedValue as Float
        (owner as AlbumCardHost).upDownEnabled = animation.animatedFraction == 1f
    }
}
