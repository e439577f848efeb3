/*
 * Builds a tree of half-open column ranges. Each node owns a SizeTracker, and its children are
 * non-overlapping sub-ranges kept in a sibling list sorted by start. addSpan inserts a range as a
 * new leaf, nests it inside a child that contains it, or wraps the children it covers in a new
 * node. computeTotals folds child sizes bottom-up into each tracker, distributeSize pushes
 * preferred widths back down, and fillSizes writes them into a per-column array. Each step reads
 * the sizes the one before it stored, so the calls must run in that order.
 */
package com.quavatec.xml.layout;

public class ColumnSpan {
    /**
     * start and end bound the columns [start, end). occupied is set by computeTotals to the count
     * of those columns that children cover. index is copied into every node that addSpan or
     * absorbSpan creates.
     */
    int index, occupied, start, end;
    SizeTracker cell;
    /**
     * Children are linked through nextSibling in start order and never overlap. parent lets
     * getRoot climb to the top.
     */
    ColumnSpan parent, firstChild, nextSibling;
    

    public ColumnSpan(final int index, final SizeTracker cell, final int start, final int end) {
        this.index = index;
        this.end = end;
        this.start = start;
        this.cell = cell;
    }
    
    protected void finalize() {
        nextSibling = null;
        firstChild = null;
        parent = null;
        cell = null;
    }
    
    /**
     * Returns true when the range is stored or already present, and false on a partial overlap
     * where neither range holds the other. For children [0,2) and [3,5): adding [0,2) changes
     * nothing, [0,5) absorbs both, [3,4) recurses into [3,5), and [1,4) returns false. A child
     * starting at or after end stops the scan.
     */
    public boolean addSpan(final SizeTracker cell, int start, final int end) {
        for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
            int e = cs.end;
            if (end <= cs.start) break;
            else if (start < e) {
                if (start == cs.start && end == e) return true;
                else if (start <= cs.start && end >= e) return absorbSpan(cs, cell, start, end);
                else if (start >= cs.start && end <= e) return cs.addSpan(cell, start, end);
                return false;
            }
        }
        // No child overlaps, so the range becomes a leaf placed before the first child that starts
        // at or after end, which keeps the list sorted.
        ColumnSpan sub = new ColumnSpan(index, cell, start, end);
        sub.parent = this;
        if (firstChild == null) firstChild = sub;
        else if (end > firstChild.start) {
            ColumnSpan last = firstChild;
            while (last.nextSibling != null && last.nextSibling.start < end) 
                last = last.nextSibling;
            sub.nextSibling = last.nextSibling;
            last.nextSibling = sub;
        }
        else {
            sub.nextSibling = firstChild;
            firstChild = sub;
        }
        return true;
    }
    
    /**
     * Wraps first and the following siblings that lie inside [start, end) in one new node, put
     * where first was. A sibling that crosses end makes the call return false before any link
     * changes.
     */
    boolean absorbSpan(final ColumnSpan first, final SizeTracker cell, final int start, final int end) {
        ColumnSpan next = null, last = first;
        for (;;) {
            if (last.nextSibling != null) {
                if (last.nextSibling.start < end) {
                    if (last.nextSibling.end > end) return false;
                    last = last.nextSibling;
                    continue;
                }
                if (last.end > end) return false;
                // Cut the list after last so the absorbed run ends there; next is relinked after
                // the new node.
                next = last.nextSibling;
                last.nextSibling = null;
            }
            break;
        }
        ColumnSpan merge = new ColumnSpan(index, cell, start, end);
        merge.parent = this;
        merge.nextSibling = next;
        merge.firstChild = first;
        for (ColumnSpan cs = first; cs != null; cs = cs.nextSibling) cs.parent = merge;
        // Splice the new node after first's predecessor, or make it the head when first led the
        // list.
        if (firstChild != first) {
            ColumnSpan prev = firstChild;
            while (prev.nextSibling != first) prev = prev.nextSibling;
            prev.nextSibling = merge;
        }
        else firstChild = merge;
        return true;
    }
    
    /**
     * Post-order: children are totalled before their sizes are read. Leaves return at once and
     * keep the sizes already in their tracker.
     */
    protected void computeTotals() {
        if (firstChild == null) return;
        boolean flow = true;
        int percentSize = 0, ps = 0, max = 0, min = 0;
        occupied = 0;
        for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
            cs.computeTotals();
            SizeTracker cell = cs.cell;
            // percentSize is the whole width at which this child reaches its maximum at its
            // lineSpan share; for example, maximum 50 at lineSpan 25 gives 200.
            if (cell.lineSpan > 0) {
                ps += cell.lineSpan;
                percentSize = Math.max(percentSize, cell.maximumSize * 100 / cell.lineSpan);
            }
            min += cell.minimumSize;
            max += cell.maximumSize;
            occupied += cs.end - cs.start;
            flow &= cell.flowBroken;
        }
        // Each uncovered column adds 2 to min and max; span [0,4) with 3 covered columns gains 2.
        if (occupied < (end - start)) {
            int difference = ((end - start) - occupied) << 1;
            min += difference;
            max += difference;
        }
        if (percentSize > max) max = percentSize;
        cell.mergeSizes(min, max, ps);
        // Only when every child has flowBroken set does this node take the flag, with max as its
        // preferred size.
        if (!cell.flowBroken && flow) {
            cell.flowBroken = true;
            cell.preferredSize = max;
        }
    }
    
    // Shares this span's preferred size among its child spans, step by step by cell mode.
    protected void distributeSize(final int alignCode) {
        // Leaves and nodes with uncovered columns stop here, and their descendants are not
        // visited.
        if (firstChild == null || occupied < end - start) return;
        boolean na;
        int total = cell.preferredSize, maxMode = 0;
        // Percentage children are sized against the root's preferred width, not this node's.
        int free, size = 0, ps = 0, na2 = 0, psize = getRoot().cell.preferredSize;
        for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
            SizeTracker cell = cs.cell;
            int mode = cell.getMode();
            if (cell.lineSpan > 0) {
                ps += cell.lineSpan;
                maxMode = Math.max(maxMode, mode);
                cell.preferredSize = Math.max(cell.minimumSize, psize * cell.lineSpan / 100);
            }
            else if (mode == 2) na2++;
            maxMode = Math.max(maxMode, mode);
            size += cell.preferredSize;
        }
        // too wide: fall back to minimum sizes, highest mode first
        for (na = false; size > total && maxMode > 0 && 
                (maxMode > 3 || (alignCode <= 0 || alignCode >= 100)); maxMode--) {
            if (maxMode == 3 || maxMode == 4) na = true;
            size = resetByType(maxMode);
        }
        if (size < total) {
            // After a mode 3 or 4 reset, percentage children share what the others leave, with ps
            // raised to at least 100.
            if (ps > 0 && na) {
                free = 0;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (cell.lineSpan == 0) free += cell.preferredSize;
                }
                if (free > 0) {
                    size = free;
                    free = total - free;
                    ps = Math.max(100, ps);
                    for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                        SizeTracker cell = cs.cell;
                        if (cell.lineSpan > 0) {
                            cell.preferredSize = Math.max(cell.minimumSize, free * cell.lineSpan / ps);
                            size += cell.preferredSize;
                        }
                    }
                }
            }
            free = total - size;
            int remaining = na2;
            // Mode-2 leaves whose gap to maximum fits an equal share jump to maximum. If the gaps
            // of the rest together fit the space left, those reach maximum too.
            if (free > 0 && na2 > 0) {
                int na4 = 0, share = free / na2;
                size = 0;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (cs.firstChild == null && cell.getMode() == 2) {
                        int bonus = cell.maximumSize - cell.preferredSize;
                        if (bonus <= share) {
                            free -= bonus;
                            cell.preferredSize = cell.maximumSize;
                            remaining--;
                        }
                        else na4 += bonus;
                    }
                    size += cell.preferredSize;
                }
                if (na4 > 0 && na4 <= free) {
                    for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                        SizeTracker cell = cs.cell;
                        if (cs.firstChild == null && cell.getMode() == 2 && cell.maximumSize > cell.preferredSize) {
                            cell.preferredSize = cell.maximumSize;
                            remaining--;
                        }
                    }
                    size += na4;
                }
            }
            free = total - size;
            // Each later pass recomputes free from size. This one gives mode-2 cells below maximum
            // an equal share, which can pass maximum.
            if (free > 0 && remaining > 0) {
                size = 0;
                int share = free / remaining;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (cell.getMode() == 2 && cell.preferredSize < cell.maximumSize) 
                        cell.preferredSize += share;
                    size += cell.preferredSize;
                }
            }
            free = total - size;
            int na3 = 0;
            // Mode-1 cells reach maximum while their gap fits; cells left short are counted in na3
            // for a later share.
            if (free > 0) {
                size = 0;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (cell.getMode() == 1 && cell.preferredSize < cell.maximumSize) {
                        int dif = cell.maximumSize - cell.preferredSize;
                        if (free >= dif) {
                            free -= dif;
                            cell.preferredSize = cell.maximumSize;
                        }
                        else na3++;
                    }
                    size += cell.preferredSize;
                }
            }
            free = total - size;
            if (free > 0 && ps > 0) {
                size = 0;
                ps = Math.max(100, ps);
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (free > 0) {
                        if (cell.lineSpan > 0) {
                            int w = Math.max(cell.maximumSize, total * cell.lineSpan / ps);
                            w = Math.min(w - cell.preferredSize, free);
                            free -= w;
                            cell.preferredSize += w;
                        }
                    }
                    size += cell.preferredSize;
                }
            }
            free = total - size;
            if (free > 0 && na3 > 0) {
                size = 0;
                int share = free / na3;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (cell.getMode() == 1 && cell.preferredSize < cell.maximumSize) 
                        cell.preferredSize += share;
                    size += cell.preferredSize;
                }
            }
            free = total - size;
            if (free > 0) {
                size = 0;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (free > 0 && cell.preferredSize < cell.maximumSize) {
                        int w = Math.min(free, cell.maximumSize - cell.preferredSize);
                        free -= w;
                        cell.preferredSize += w;
                    }
                    size += cell.preferredSize;
                }
            }
            free = total - size;
            if (free > 0 && na2 > 0) {
                size = 0;
                int share = free / na2;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    if (cell.getMode() == 2) cell.preferredSize += share;
                    size += cell.preferredSize;
                }
            }
            free = total - size;
            if (free > 0) {
                int count = 0;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) count++;
                free /= count;
                size = 0;
                for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                    SizeTracker cell = cs.cell;
                    cell.preferredSize += free;
                    size += cell.preferredSize;
                }
            }
        }
        // Shrinks by weight when overflow exceeds 2. Total 100, preferred 80 and 40, minimums 20
        // and 10: free 70, giving 20+70*80/120=66 and 10+70*40/120=33.
        free = size - total;
        if (free > 2 && (alignCode == 0 || alignCode == 100 || free > total * (100 - alignCode) / alignCode)) {
            free = total;
            na2 = 0;
            size = 0;
            for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                SizeTracker cell = cs.cell;
                if (cell.preferredSize > cell.minimumSize) na2 += cell.preferredSize;
                free -= cell.minimumSize;
            }
            for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
                SizeTracker cell = cs.cell;
                if (cell.preferredSize > cell.minimumSize) cell.preferredSize = cell.minimumSize + free * cell.preferredSize / na2;
                size += cell.preferredSize;
            }
        }
        // Pixels lost to division go one each to the leading children, so 66 and 33 become 67 and
        // 33.
        if (size < total) {
            total -= size;
            for (ColumnSpan cs = firstChild; cs != null && total > 0; cs = cs.nextSibling, total--) 
                cs.cell.preferredSize++;
        }
        // Recursion comes last so each child divides the size just set for it.
        for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) 
            cs.distributeSize(alignCode);
    }
    
    // Writes the preferred sizes of the leaf spans into their columns; columns not covered by a child get an equal share.
    public void fillSizes(final int[] sizes) {
        // A leaf writes only its start column, and only when that entry is still 0.
        if (firstChild == null) {
            if (sizes[start] == 0) sizes[start] = cell.preferredSize;
            return;
        }
        int index = start, unoccupied = (end - start) - occupied;
        for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling)
            cs.fillSizes(sizes);
        // Uncovered columns split this node's preferred size, minus the children's sizes, equally.
        // For [0,4) at 100 with child [1,3) at 60, columns 0 and 3 each get 20.
        if (unoccupied != 0) {
            int sum = 0;
            for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) 
                sum += cs.cell.preferredSize;
            sum = (cell.preferredSize - sum) / unoccupied;
            ColumnSpan cs = firstChild;
            for (index = start; index < end;) {
                if (cs == null || cs.start != index) sizes[index++] = sum;
                else {
                    index = cs.end; 
                    cs = cs.nextSibling;
                }
            }
        }
    }
    
    public int getMinWidth() {
        return cell.minimumSize;
    }

    public int getMaxWidth() {
        return cell.maximumSize;
    }
    
    ColumnSpan getRoot() {
        return parent == null ? this : parent.getRoot();
    }
    
    /**
     * Sets children of this mode to minimum and returns the new sum of all preferred sizes.
     */
    int resetByType(final int mode) {
        int min = 0;
        for (ColumnSpan cs = firstChild; cs != null; cs = cs.nextSibling) {
            SizeTracker cell = cs.cell;
            if (cell.getMode() == mode) cell.preferredSize = cell.minimumSize;
            min += cell.preferredSize;
        }
        return min;
    }
}
