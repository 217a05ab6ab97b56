package vn.welvorio.lvtd.engine;

/**<p>
 * Interface <code>INormalizer</code> dùng để chuẩn hóa một từ.
 * </p>
 */
interface INormalizer{
	String normalize(final String s);
}
