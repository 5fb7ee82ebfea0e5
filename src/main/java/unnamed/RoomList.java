package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The known rooms on the rooms tab: name, mode and players. A click or Enter on a row tells the
 * select listener.
 */
public final class RoomList extends FormPanel {
	private final Table table = new Table(new String[] {"Room", "Mode", "Players"},
			new ColumnAlign[] {ColumnAlign.LEFT, ColumnAlign.LEFT, ColumnAlign.RIGHT}, 0.3f, 12);
	private final List<Game> rooms = new ArrayList<>();
	private TextListener listener;

	public RoomList() {
		super(new SimplePanel());
		add(table);
		table.addSelectListener(new TextListener() {
			public void onClick(Widget source) {
				// Clicks before a listener is set are dropped. The listener sees the list, not the
				// table, as the source.
				if (listener != null)
					listener.onClick(RoomList.this);
			}
		});
	}

	public void setSelectListener(TextListener l) {
		listener = l;
	}

	public Game getSelected() {
		return (Game) table.getSelected();
	}

	// inserts or refreshes g's row; rooms the network no longer knows are dropped
	public void addRoom(Game g) {
		if (!rooms.contains(g))
			rooms.add(g);
		// Drops every room Network no longer lists, g included if Network does not know it.
		rooms.retainAll(Network.instance.getRooms().values());
		// The selection is kept by object across the rebuild.
		Object selected = table.getSelected();
		table.clear();
		for (Game r : rooms)
			table.addRow(r, new Object[] {r.name, Levels.LEVELS.get(r.rules.id),
					Integer.toString(r instanceof Room ? ((Room) r).playerCount : r.playersById.size())});
		table.setSelected(selected);
		table.refresh();
	}

	public void selectRoom(Game g) {
		table.setSelected(g);
	}

	@Override
	public void onActivate() {
		if (rootLayer != null)
			rootLayer.focus(table);
	}
}
