// Stand-in for the Gantt chart library (com.csa.lgantt.view.adapters.ProjectViewModel), written from its callers; the chart is drawn with java.awt.
package com.csa.lgantt.view.adapters;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.csa.lgantt.model.Constraint;
import com.csa.lgantt.model.LganttProject;
import com.csa.lgantt.model.LganttTask;
import com.csa.lgantt.model.LganttTreeRoot;
import com.csa.lgantt.model.MTGanttTask;
import com.csa.lgantt.model.ShowGanntTime;
import com.csa.lgantt.model.Task;
import com.csa.lgantt.view.tree.Column;
import com.csa.lgantt.view.tree.TaskTree;

/**
 * The chart: a table (WBS number and name, indented by depth, then the columns) on the left and
 * the bars on a time axis on the right, one row per node of the tree, written as a PNG image.
 */
public class ProjectViewModel {
	private static final int ROW = 20;
	private static final int HEADER = 24;
	private static final int PAD = 4;
	private static final long DAY = 24L * 3600 * 1000;

	private final LganttProject project;
	private final TaskTree taskTree;
	private final ShowGanntTime time;
	private final Map<Task, Integer> depth = new HashMap<Task, Integer>();
	private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
	private Date from;
	private Date to;

	public ProjectViewModel(LganttProject project, LganttTreeRoot root, Collection<Column> columns, ShowGanntTime time) {
		this.project = project;
		this.taskTree = new TaskTree(columns);
		this.time = time;
		project.getRows().clear();
		addRows(root, 0);
		range();
	}

	private void addRows(MTGanttTask node, int level) {
		project.getRows().add(node);
		depth.put(node, level);
		for (MTGanttTask child : node.getChildren()) {
			addRows(child, level + 1);
		}
	}

	private static Date min(Date a, Date b) { return a == null || (b != null && b.before(a)) ? b : a; }
	private static Date max(Date a, Date b) { return a == null || (b != null && b.after(a)) ? b : a; }

	/** The time axis: from the earliest to the latest date of the bars, within the project's limits. */
	private void range() {
		for (Task t : project.getRows()) {
			MTGanttTask n = (MTGanttTask) t;
			for (Date d : new Date[] {n.getDecideStartDate(), n.getRealityStartDate(), n.getDraftStartDate()}) {
				from = min(from, d);
			}
			for (Date d : new Date[] {n.getDecideFinishDate(), n.getRealityFinishDate(), n.getDraftFinishDate()}) {
				to = max(to, d);
			}
		}
		from = min(max(from == null ? project.getStartDate() : from, project.getMinimumFromDate()), project.getMaximumFromDate());
		to = max(min(to == null ? from : to, project.getMaximumToDate()), project.getMinimumToDate());
		from = time.tickStart(from == null ? new Date() : from).getTime();
		Calendar end = time.tickStart(max(to, from));
		time.nextTick(end);
		time.nextTick(end);
		to = end.getTime();
	}

	public LganttProject getProject() { return project; }
	public TaskTree getTaskTree() { return taskTree; }
	public void setFont(Font font) { this.font = font.deriveFont(Font.PLAIN, 12f); }

	private FontMetrics metrics() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		try {
			return g.getFontMetrics(font);
		} finally {
			g.dispose();
		}
	}

	private String label(Task t) {
		return (t.getSeqNo() == null ? "" : t.getSeqNo() + " ") + (t.getName() == null ? "" : t.getName());
	}

	/** The widths of the table columns: the name column first, then the shown columns. */
	private int[] widths() {
		FontMetrics fm = metrics();
		List<String> ids = taskTree.getDefaultColumns();
		int[] w = new int[ids.size() + 1];
		for (Task t : project.getRows()) {
			w[0] = Math.max(w[0], fm.stringWidth(label(t)) + depth.get(t) * 12);
			for (int i = 0; i < ids.size(); i++) {
				Column c = taskTree.getAllColumns().get(ids.get(i));
				w[i + 1] = Math.max(w[i + 1], Math.max(fm.stringWidth(c.getName()), fm.stringWidth(c.getValue(t))));
			}
		}
		for (int i = 0; i < w.length; i++) {
			w[i] = Math.min(Math.max(w[i] + 2 * PAD, 40), 300);
		}
		return w;
	}

	private int tableWidth() {
		int sum = 0;
		for (int w : widths()) {
			sum += w;
		}
		return sum;
	}

	private int x(Date d) {
		return (int) Math.round((d.getTime() - from.getTime()) / (double) DAY * time.getPixelsPerDay());
	}

	public Dimension getImageSize() {
		return new Dimension(tableWidth() + x(to) + 1, HEADER + project.getTaskCount() * ROW + 1);
	}

	/**
	 * The corner of the fixed part of the image (the table and the time header): x is the width
	 * of the table, y the height of the header, or with fixedTable of the whole table.
	 */
	public Point getFixedTablePoint(boolean fixedTable) {
		return new Point(tableWidth(), fixedTable ? HEADER + project.getTaskCount() * ROW : HEADER);
	}

	public void exportImageStream(OutputStream out) throws IOException {
		Dimension size = getImageSize();
		BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, size.width, size.height);
			g.setFont(font);
			table(g, widths());
			chart(g, tableWidth(), size.height);
		} finally {
			g.dispose();
		}
		ImageIO.write(img, "png", out);
	}

	private void text(Graphics2D g, String s, int x, int width, int top, int align) {
		FontMetrics fm = g.getFontMetrics();
		int w = fm.stringWidth(s);
		int tx = align < 0 ? x + PAD : align == 0 ? x + (width - w) / 2 : x + width - PAD - w;
		g.drawString(s, tx, top + (ROW + fm.getAscent() - fm.getDescent()) / 2);
	}

	private void table(Graphics2D g, int[] w) {
		List<String> ids = taskTree.getDefaultColumns();
		g.setColor(Color.BLACK);
		int x = w[0];
		for (int i = 0; i < ids.size(); i++) {
			text(g, taskTree.getAllColumns().get(ids.get(i)).getName(), x, w[i + 1], (HEADER - ROW) / 2, 0);
			x += w[i + 1];
		}
		for (int r = 0; r < project.getTaskCount(); r++) {
			Task t = project.getTask(r);
			int top = HEADER + r * ROW;
			boolean summary = t.isProject() || t.isTopic();
			g.setFont(font.deriveFont(summary ? Font.BOLD : Font.PLAIN));
			text(g, label(t), depth.get(t) * 12, w[0], top, -1);
			x = w[0];
			for (int i = 0; i < ids.size(); i++) {
				Column c = taskTree.getAllColumns().get(ids.get(i));
				g.setColor(((MTGanttTask) t).getMarkedList().contains(c.getId()) ? Color.BLUE : Color.BLACK);
				text(g, c.getValue(t), x, w[i + 1], top, c.getAlign());
				x += w[i + 1];
			}
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(0, top + ROW, x + x(to), top + ROW);
			g.setColor(Color.BLACK);
		}
		g.setFont(font);
		g.setColor(Color.GRAY);
		g.drawLine(0, HEADER, tableWidth() + x(to), HEADER);
	}

	private void chart(Graphics2D g, int left, int height) {
		Calendar c = time.tickStart(from);
		int free = left;
		while (c.getTime().before(to)) {
			int x = left + x(c.getTime());
			g.setColor(Color.LIGHT_GRAY);
			g.drawLine(x, 0, x, height);
			String label = time.label(c);
			if (x >= free) {
				g.setColor(Color.BLACK);
				g.drawString(label, x + 2, HEADER - 8);
				free = x + g.getFontMetrics().stringWidth(label) + 6;
			}
			time.nextTick(c);
		}
		Map<MTGanttTask, Integer> rowOf = new HashMap<MTGanttTask, Integer>();
		for (int r = 0; r < project.getTaskCount(); r++) {
			MTGanttTask n = (MTGanttTask) project.getTask(r);
			rowOf.put(n, r);
			bars(g, left, HEADER + r * ROW, n);
		}
		g.setColor(Color.DARK_GRAY);
		for (Constraint k : project.getConstraints()) {
			Integer fr = rowOf.get(k.getFrom());
			Integer tr = rowOf.get(k.getTo());
			if (fr != null && tr != null && k.getFrom().isCanDrawContraints() && k.getTo().isCanDrawContraints()) {
				boolean fromStart = k.getMode() == 2 || k.getMode() == 3;
				boolean toFinish = k.getMode() == 1 || k.getMode() == 3;
				int x1 = left + x(fromStart ? k.getFrom().getDecideStartDate() : end(k.getFrom().getDecideFinishDate()));
				int x2 = left + x(toFinish ? end(k.getTo().getDecideFinishDate()) : k.getTo().getDecideStartDate());
				int y1 = HEADER + fr * ROW + ROW / 2;
				int y2 = HEADER + tr * ROW + ROW / 2;
				g.drawLine(x1, y1, x1 + (fromStart ? -4 : 4), y1);
				g.drawLine(x1 + (fromStart ? -4 : 4), y1, x1 + (fromStart ? -4 : 4), y2);
				g.drawLine(x1 + (fromStart ? -4 : 4), y2, x2, y2);
				int dir = toFinish ? 1 : -1;
				g.fillPolygon(new int[] {x2, x2 + 4 * dir, x2 + 4 * dir}, new int[] {y2, y2 - 3, y2 + 3}, 3);
			}
		}
		if (project.getStatusDay() != null) {
			int x = left + x(project.getStatusDay());
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, new float[] {4, 4}, 0));
			g.drawLine(x, HEADER, x, height);
			g.setStroke(new BasicStroke());
		}
	}

	/** A finish date covers its whole day. */
	private static Date end(Date d) {
		return new Date(d.getTime() + DAY);
	}

	private void bars(Graphics2D g, int left, int top, MTGanttTask n) {
		boolean summary = n.isProject() || n.isTopic();
		LganttTask task = n instanceof LganttTask ? (LganttTask) n : null;
		if (project.isDraftBarVisible() && n.getDraftStartDate() != null && n.getDraftFinishDate() != null) {
			g.setColor(Color.GRAY);
			bar(g, left, n.getDraftStartDate(), n.getDraftFinishDate(), top + ROW - 6, 4);
			if (task != null && task.isDraftMilestone()) {
				diamond(g, left + x(end(n.getDraftFinishDate())), top + ROW - 4, 4);
			}
		}
		if (n.getDecideStartDate() != null && n.getDecideFinishDate() != null) {
			boolean critical = task != null && (project.getCpType() == 0 ? task.isCriticalPath() : task.isFirstCriticalPath());
			g.setColor(summary ? Color.BLACK : critical ? Color.RED : new Color(70, 110, 200));
			if (task != null && task.isMilestone()) {
				diamond(g, left + x(end(n.getDecideFinishDate())), top + ROW / 2 - 2, 6);
			} else {
				bar(g, left, n.getDecideStartDate(), n.getDecideFinishDate(), top + 4, summary ? 5 : 8);
			}
		}
		if (project.isRealityBarVisible() && n.getRealityStartDate() != null && n.getRealityFinishDate() != null) {
			g.setColor(new Color(40, 160, 60));
			bar(g, left, n.getRealityStartDate(), n.getRealityFinishDate(), top + 13, 3);
		}
	}

	private void bar(Graphics2D g, int left, Date start, Date finish, int y, int h) {
		int x1 = left + x(start);
		int x2 = left + x(end(finish));
		g.fillRect(x1, y, Math.max(x2 - x1, 2), h);
	}

	private static void diamond(Graphics2D g, int x, int y, int r) {
		g.fillPolygon(new int[] {x, x + r, x, x - r}, new int[] {y - r, y, y + r, y}, 4);
	}
}
