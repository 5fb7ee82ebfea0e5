package unnamed;

/**
 * The notice a warned player gets: the message, how long it lasts, and OK to close it.
 */
public final class KickNoticeDialog extends Widget {
	public KickNoticeDialog(String message, int duration) {
		super(new SimplePanel());
		// A duration of 0 or less shows the message alone, with no time line.
		String text = duration > 0 ? message + "\n\nfor " + duration + " minutes" : message;
		add(new DialogOptions(DialogType.WARNING, text, DialogOptions.OK, new TextListener() {
			public void onClick(Widget source) {
				rootLayer.closeModal(KickNoticeDialog.this);
			}
		}));
	}
}
