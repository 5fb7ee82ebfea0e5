package unnamed;

import java.util.ArrayList;

/**
 * The stack of full-view screens the menus move through; only the top one is drawn and gets
 * input. A closed screen fades out over the one below.
 */
public final class ScreenStack extends Screen {
	private final Backdrop backdrop;
	private final ArrayList<Screen> stack = new ArrayList<>();
	private Screen leaving;
	private CloseTransition closing;

	public ScreenStack(Backdrop backdrop, Screen home) {
		this.backdrop = backdrop;
		stack.add(home);
		// home is only shown once onCreate runs.
		home.layer = this;
	}

	public Screen top() {
		return stack.get(stack.size() - 1);
	}

	@Override
	Screen target() {
		return top().target();
	}

	// the backdrop shows s instead of its own gradient; null restores it
	public void setScene(Scene s) {
		backdrop.scene = s;
	}

	public void push(Screen s) {
		// The old top hides before the new one shows.
		top().onHide();
		stack.add(s);
		show(s);
	}

	public void replace(Screen old, Screen next) {
		int i = stack.indexOf(old);
		if (i < 0)
			return;
		// old is hidden and detached before next takes its place at the same depth.
		drop(old);
		stack.set(i, next);
		show(next);
	}

	// the last screen is never closed
	public void closeScreen(Screen s, CloseTransition t) {
		// An unknown screen is ignored.
		if (stack.size() < 2 || !stack.remove(s))
			return;
		drop(s);
		backdrop.scene = null;
		// The closed screen stays drawn, fading, until the transition is done.
		leaving = s;
		closing = t;
		top().onShow();
	}

	private void show(Screen s) {
		// layer and size are set before onCreate and onShow so those can use them.
		s.layer = this;
		s.onResize(width, height);
		s.create();
		s.onShow();
	}

	private void drop(Screen s) {
		s.onHide();
		s.onRemoved();
		s.layer = null;
	}

	@Override
	public void onCreate() {
		show(top());
	}

	@Override
	public void update() {
		top().update();
		if (leaving != null) {
			closing.update();
			if (closing.done())
				leaving = null;
		}
	}

	@Override
	public void render(boolean glowPass, float alpha) {
		top().render(glowPass, alpha);
		// Drawn after the top screen so the fading one is over it.
		if (leaving != null)
			leaving.render(glowPass, alpha * closing.alpha());
	}
}
