package com.ibm.apc.algorithms;

/**
 * Heap sort of the indices of an array.
 */
public final class HeapSort {

	// No-one should have a reference to one of these!
	private HeapSort() {
		// static methods only
	}

	/**
	 * @param a the values to sort; left untouched
	 * @return the indices of <tt>a</tt> in an order in which its values do
	 *         not decrease.
	 */
	public static int[] sortNonDecreasing(float[] a) {
		int n = a.length;
		int[] order = new int[n];
		for (int i = 0; i < n; i++) {
			order[i] = i;
		}
		for (int i = n / 2 - 1; i >= 0; i--) {
			siftDown(a, order, i, n);
		}
		for (int end = n - 1; end > 0; end--) {
			int top = order[0];
			order[0] = order[end];
			order[end] = top;
			siftDown(a, order, 0, end);
		}
		return order;
	}

	/**
	 * Restore the max-heap below <tt>root</tt> over the first <tt>size</tt>
	 * entries of <tt>order</tt>.
	 */
	private static void siftDown(float[] a, int[] order, int root, int size) {
		while (2 * root + 1 < size) {
			int child = 2 * root + 1;
			if (child + 1 < size && Float.compare(a[order[child]], a[order[child + 1]]) < 0) {
				child++;
			}
			if (Float.compare(a[order[root]], a[order[child]]) >= 0) {
				return;
			}
			int swap = order[root];
			order[root] = order[child];
			order[child] = swap;
			root = child;
		}
	}
}
