/*
 * Drives the stone animations of a board view. Each progress value passed to update advances every
 * animation in the public list, drops those that report finished and hands each one to the board
 * view's invalidateAnimation.
 */
package zalneza.games.ego.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AnimationManager {

    public final List<StoneAnimation> animations = new ArrayList<>();

    public AnimationManager(BoardView boardView) {
        _boardView = boardView;
    }

    public void set_animProgress(float progress) {
        update(progress);
    }

    public void update(final float progress) {
        for (Iterator<StoneAnimation> iterator = animations.iterator(); iterator.hasNext();) {
            StoneAnimation anim = iterator.next();
            anim.update(progress);
            if (anim.isFinished()) {
                iterator.remove();
            }
            // Runs after the removal too, so an animation that has just finished still reaches
            // invalidateAnimation once.
            _boardView.invalidateAnimation(anim);
        }
        for (StoneAnimation anim : animations) {
            anim.update(progress);
        }
    }

    private final BoardView _boardView;
}
