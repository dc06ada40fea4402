/*
 * Holds what is known about one API entry point: its class, the names derived from it, an
 * operation name and a kind code from the four TYPE_ constants. The names are computed once in the
 * constructor from the class name and kind; getKindLabel maps the kind to text and falls back to
 * "Operation" for any unlisted code.
 */
package QuateMex;

class ApiMethodInfo {
	public static final int TYPE_OPERATION = 1;
	public static final int TYPE_ATTRIBUTE = 2;
	public static final int TYPE_ITEM = 3;
	public static final int TYPE_FEED = 4;

	private String className;
	private String fullName;
	private String simpleName;
	private String operationName;
	private int kind;
	
	public ApiMethodInfo(Class clazz, String operationName, int type) {
		className = clazz.getName();
		simpleName = ClassNameUtil.getSimpleName(className);
		fullName = ApiNameUtil.getFullName(className, type);
		kind = type;
		this.operationName = operationName;
	}
	
	public String getClassName() {
		return className;
	}
	
	public String getFullName() {
		return fullName;
	}
	
	public String getOperationName() {
		return operationName;
	}

	public int getKind() {
		return kind;
	}

	public String getKindLabel() {
		switch(kind) {
		case TYPE_ATTRIBUTE:
			return "Attribute";
		case TYPE_ITEM:
			return "Item";
		case TYPE_FEED:
			return "Feed";
		default:
			return "Operation";
		}
	}
	
	public String getSimpleName() {
		return simpleName;
	}
	
	@Override
	public String toString() {
		return getFullName();
	}
}
