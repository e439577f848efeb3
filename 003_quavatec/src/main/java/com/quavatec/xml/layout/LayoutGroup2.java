/*
 * Builds a tree of nested half-open spans [start, end), each carrying a LayoutMetrics, and divides
 * widths among them. Each node's children form a singly linked sibling list sorted by start, and
 * siblings never partly overlap. insertSpan and splitSpan grow the tree. computeWidths then runs
 * bottom-up and folds the children's metrics into each parent through metrics.extend. adjustWidths
 * runs top-down and splits each parent's current width among its children, reading the root's
 * current width for percentage limits. fillLayout writes the result into a per-offset array; both
 * later passes read minTotal, so computeWidths must run first.
 */
package com.quavatec.xml.layout;

public class LayoutGroup2 {
	int start;
	int end;
	int source;
	/**
	 * Total span covered by all the children
	 */
	int minTotal;
	/**
	 * Shared with the caller; the adjust passes overwrite its current value in place.
	 */
	LayoutMetrics metrics;
	/**
	 * Null only for the root; getRoot follows this chain upward.
	 */
	LayoutGroup2 parent;
	/**
	 * Head of the children list, kept sorted by start so scans can stop early.
	 */
	LayoutGroup2 firstChild;
	LayoutGroup2 nextSibling;

	public LayoutGroup2(int source, LayoutMetrics item, int start, int end) {
		this.source = source;
		this.end = end;
		this.start = start;
		this.metrics = item;
	}

	/**
	 * This method try to insert a new span.
	 * 
	 * @return true if successful, false otherwise
	 */
	public boolean insertSpan(LayoutMetrics metrics2, int start, int end) {
		// Because siblings are sorted, the scan stops at the first sibling that starts at or after
		// the new end, since no later one can overlap. For an existing [2,5): a new [2,5) returns
		// true without adding a node, [1,6) wraps it, [3,4) recurses into it, and [4,7) fails.
		for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
			int node_end = node.end;
			if (end <= node.start) {
				break;
			}
			if (start < node_end) {
				if (start == node.start && end == node_end) {
					// Exactly the same node
					return true;
				}
				if (start <= node.start && end >= node_end) {
					// New node covers existing one - wrap it
					return splitSpan(node, metrics2, start, end);
				}
				if (start >= node.start && end <= node_end) {
					// New node lies within Existing one - add as a child
					return node.insertSpan(metrics2, start, end);
				}
				// Overlapping spans
				return false;
			}
		}
		// No sibling overlaps, so a new leaf is linked in at its sorted place; it shares this
		// node's source.
		LayoutGroup2 new_node = new LayoutGroup2(source, metrics2, start, end);
		new_node.parent = this;
		if (firstChild == null) {
			// First child
			firstChild = new_node;
		} else {
			if (end > firstChild.start) {
				LayoutGroup2 node;
				// Stops at the last sibling that starts before the new end, so inserting after it
				// keeps the start order.
				for (node = firstChild; node.nextSibling != null && node.nextSibling.start < end; node = node.nextSibling) {
					;
				}
				new_node.nextSibling = node.nextSibling;
				node.nextSibling = new_node;
				return true;
			}
			// Attach new node before the first child
			new_node.nextSibling = firstChild;
			firstChild = new_node;
		}
		return true;
	}

	/**
	 * node is the first sibling covered by [start, end). Checks run before any link is changed, so
	 * a false return leaves the tree intact.
	 */
	boolean splitSpan(LayoutGroup2 node, LayoutMetrics m, int start, int end) {
		LayoutGroup2 new_first = node;
		LayoutGroup2 new_second = null;
		// Every following sibling that starts before end must also end by end, or the spans would
		// partly overlap.
		for (LayoutGroup2 ll = node; ll.nextSibling != null; ll = ll.nextSibling) {
			if (ll.nextSibling.start < end) {
				if (ll.nextSibling.end > end) {
					return false;
				}
				continue;
			}
			if (ll.end > end) {
				return false;
			}
			// Cuts the list after the covered run. The remainder becomes the new node's next
			// sibling; if no cut happens it stays null.
			new_second = ll.nextSibling;
			ll.nextSibling = null;
			break;
		}
		LayoutGroup2 new_node = new LayoutGroup2(source, m, start, end);
		new_node.parent = this;
		new_node.nextSibling = new_second;
		new_node.firstChild = new_first;
		// The covered run now sits under the new node, so each of its nodes must point to it as
		// parent.
		for (LayoutGroup2 ll = new_first; ll != null; ll = ll.nextSibling) {
			ll.parent = new_node;
		}
		// Splices the new node into the slot the covered run used, either as head or after the
		// run's predecessor.
		if (this.firstChild != new_first) {
			LayoutGroup2 ll;
			for (ll = this.firstChild; ll.nextSibling != new_first; ll = ll.nextSibling) {
				;
			}
			ll.nextSibling = new_node;
		} else {
			this.firstChild = new_node;
		}
		return true;
	}

	/**
	 * Compute sum of children widths
	 */
	protected void computeWidths() {
		// Leaves keep their metrics unchanged; only groups fold their children's metrics into
		// their own.
		if (firstChild != null) {
			boolean all_fixed = true;
			int limiters_total = 0;
			int max_so_far_total = 0;
			int peak_total = 0;
			int current_total = 0;
			minTotal = 0;
			for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
				// Post-order recursion, so each child's metrics are final before they are summed.
				node.computeWidths();
				LayoutMetrics item = node.metrics;
				if (item.limit > 0) {
					limiters_total += item.limit;
				}
				current_total += item.current;
				max_so_far_total += item.maxSoFar;
				peak_total += item.peak;
				// minTotal counts only offsets covered by children; any gap makes it smaller than
				// end - start.
				minTotal += node.end - node.start;
				all_fixed &= item.flipped;
			}
			if (minTotal < end - start) {
				// Uncovered offsets weigh two units each on maxSoFar and peak, e.g. span [0,5)
				// with children covering 3 adds 4.
				int weight = ((end - start - minTotal) << 1);
				max_so_far_total += weight;
				peak_total += weight;
			}
			metrics.extend(current_total, max_so_far_total, peak_total, limiters_total);
			// When every child is flipped and this group is not, it becomes flipped with current
			// set to the summed peak.
			if (all_fixed && !metrics.flipped) {
				metrics.flipped = true;
				metrics.current = peak_total;
			}
		}
	}

	/**
	 * Adjust widths of children
	 */
	protected void adjustWidths(int align) {
		if (firstChild != null) {
			// Returns without touching the children, and without recursing into them, when they
			// leave gaps in the span.
			if (minTotal < (end - start)) {
				// Hit maximal width
				return;
			}
			int required = metrics.current;
			LayoutGroup2 root = getRoot();
			LayoutMetrics root_item = root.metrics;
			int current_total = 0;
			int max_state = 0;
			int auto_count = 0;
			int limiters_total = 0;
			int root_width = root_item.current;
			for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
				LayoutMetrics item = node.metrics;
				int state = item.getState();
				if (item.limit > 0) {
					limiters_total += item.limit;
					max_state = Math.max(max_state, state);
					// Percent of the root's width, e.g. root 600 with limit 25 gives 150; current
					// is then at least maxSoFar.
					int percent_width = (root_width * item.limit) / 100;
					item.current = Math.max(item.maxSoFar, percent_width);
				} else if (state == 2) {
					auto_count++;
				}
				max_state = Math.max(max_state, state);
				current_total += item.current;
			}
			boolean force_limits = false;
			// While over budget, nodes of the highest state are reset to maxSoFar and the level
			// drops by one. This runs only when that state is above 3 or align lies outside 1..99.
			while (current_total > required && max_state > 0
					&& (max_state > 3 || align <= 0 || align >= 100)) {
				force_limits |= (max_state == 3 || max_state == 4);
				current_total = resetToType(max_state--);
			}
			if (current_total < required) {
				// Divide extra space among limiters
				if (limiters_total > 0 && force_limits) {
					int extra = required - current_total;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						if (item.limit > 0) {
							int percent_width = (root_width * item.limit) / 100;
							if (percent_width > item.maxSoFar) {
								// Shares extra in proportion to limit, e.g. extra 90 with limits
								// 20 and 40 gives 30 and 60.
								int part = extra * item.limit / limiters_total;
								item.current += part;
								current_total += part;
							}
						}
					}
				}
				int extra = required - current_total;
				int auto_left = auto_count;
				// Allocate maximal space to nodes until no change occurs
				if (extra > 0 && auto_count > 0) {
					int small_need = 0;
					current_total = 0;
					int avg = extra / auto_count;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						// State-2 leaves whose gap to peak fits within the average share are
						// raised to peak; larger gaps are summed in small_need.
						if (node.firstChild == null) {
							// This node could not stretch further
							if (item.getState() == 2) {
								int need = item.peak - item.current;
								if (need <= avg) {
									extra -= need;
									item.current = item.peak;
									--auto_left;
								} else {
									small_need += need;
								}
							}
						}
						current_total += item.current;
					}
					// If every remaining state-2 gap fits into what is left, all those leaves go
					// to peak at once.
					if (small_need > 0 && small_need <= extra) {
						for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
							LayoutMetrics item = node.metrics;
							if (node.firstChild == null) {
								// This node could not stretch further
								if (item.getState() == 2 && item.peak > item.current) {
									// Check with peak because it can < current
									item.current = item.peak;
									--auto_left;
								}
							}
						}
						current_total += small_need;
					}
				}
				extra = required - current_total;
				if (extra > 0 && auto_left > 0) {
					current_total = 0;
					// Integer division leaves a remainder; the final rounding step absorbs it.
					int avg = extra / auto_left;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						int state = item.getState();
						if (state == 2 && item.current < item.peak) {
							item.current += avg;
						}
						current_total += item.current;
					}
				}
				int flex_count = 0;
				extra = required - current_total;
				if (extra > 0) {
					current_total = 0;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						// State-1 nodes are raised to peak greedily while extra covers their whole
						// gap; the rest are counted for an even split.
						if (item.getState() == 1 && item.current < item.peak) {
							int delta = item.peak - item.current;
							if (extra >= delta) {
								extra -= delta;
								item.current = item.peak;
							} else {
								++flex_count;
							}
						}
						current_total += item.current;
					}
				}
				extra = required - current_total;
				if (extra > 0 && flex_count > 0) {
					current_total = 0;
					int avg = extra / flex_count;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						if (item.getState() == 1 && item.current < item.peak) {
							item.current += avg;
						}
						current_total += item.current;
					}
				}
				// Still have some free space, give to all
				extra = required - current_total;
				if (extra > 0) {
					current_total = 0;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						// First come, first served: each node gets up to its peak until extra runs
						// out.
						if (extra > 0 && item.current < item.peak) {
							int available_to_extend = item.peak - item.current;
							int plus = Math.min(extra, available_to_extend);
							extra -= plus;
							item.current += plus;
						}
						current_total += item.current;
					}
				}
				// Still have some free space, give to autos
				extra = required - current_total;
				if (extra > 0 && auto_count > 0) {
					current_total = 0;
					int avg = extra / auto_count;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						// State-2 nodes may now pass peak.
						if (item.getState() == 2) {
							item.current += avg;
						}
						current_total += item.current;
					}
				}
				// Have nothing to do else - fill all
				extra = required - current_total;
				if (extra > 0) {
					int nodes_count = 0;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						++nodes_count;
					}
					// nodes_count is at least one because firstChild is non-null.
					extra = extra / nodes_count;
					current_total = 0;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						node.metrics.current += extra;
						current_total += item.current;
					}
				}
			}
			int excess = current_total - required;
			// Adjust alignments
			if (excess > 2) {
				// We have difference 1-2 points because of roundings
				if (align == 0 || align == 100
						|| excess > (required * (100 - align)) / align) {
					// We have allocated too much space - adjust the table to fit
					int remaining = required;
					int head_start = 0;
					current_total = 0;
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						int current = item.current;
						int peak = item.maxSoFar;
						if (current > peak) {
							head_start += current;
						}
						// remaining is the budget left after every child gets maxSoFar; head_start
						// sums the current of children above it.
						remaining -= peak;
					}
					// Second loop setting tail values
					for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
						LayoutMetrics item = node.metrics;
						int current = item.current;
						int peak = item.maxSoFar;
						if (current > peak) {
							// Divides only when current > maxSoFar, which makes head_start
							// positive. The child gets maxSoFar plus a share of remaining in
							// proportion to its current.
							item.current = peak + ((remaining * current) / head_start);
						}
						current_total += item.current;
					}
				}
			}
			if (current_total < required) {
				// One more trick to fill over-width deficit
				int extra = required - current_total;
				// Spreads rounding leftovers one unit per child from the head; anything beyond the
				// child count stays unassigned.
				for (LayoutGroup2 node = firstChild; node != null && extra > 0; node = node.nextSibling, extra--) {
					node.metrics.current++;
				}
			}
			// Now adjust children recursively
			for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
				// Runs after this level is settled, so each child splits its own final current.
				node.adjustWidths(align);
			}
		}
	}

	/**
	 * layout is indexed by offset. A leaf writes its current at its start only if that slot is
	 * still 0, so the first value written there is kept.
	 */
	public void fillLayout(int[] layout) {
		int offset;
		if (firstChild != null) {
			int extra = (end - start) - minTotal;
			for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
				node.fillLayout(layout);
			}
			if (extra != 0) {
				int sum = 0;
				for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
					LayoutMetrics item2 = node.metrics;
					sum += item2.current;
				}
				// Gap offsets share what the children leave of this group's width, e.g. current
				// 300, children 240 and 3 gaps gives 20 each.
				int avg = (metrics.current - sum) / extra;
				// Fill layout with newly computed values
				LayoutGroup2 node = firstChild;
				// Walks the span, jumping over each child's range in sorted order and filling only
				// the gaps.
				for (offset = start; offset < end;) {
					if (node != null && node.start == offset) {
						offset = node.end;
						node = node.nextSibling;
					} else {
						layout[offset++] = avg;
					}
				}
			}
		} else {
			// Only if not already setup
			if (layout[start] == 0) {
				layout[start] = metrics.current;
			}
		}
	}

	public int getMinWidth() {
		return metrics.maxSoFar;
	}

	public int getMaxWidth() {
		return metrics.peak;
	}

	LayoutGroup2 getRoot() {
		return parent == null ? this : parent.getRoot();
	}

	/**
	 * Sets every child in the given state back to maxSoFar and returns the new sum of all
	 * children's current.
	 */
	int resetToType(int level) {
		int new_total = 0;
		for (LayoutGroup2 node = firstChild; node != null; node = node.nextSibling) {
			LayoutMetrics item = node.metrics;
			int state = item.getState();
			if (state == level) {
				item.current = item.maxSoFar;
			}
			new_total += item.current;
		}
		return new_total;
	}
}
