/*
 * An exception that carries more than the usual cause: an integer error code, the failing method's
 * name, and either the request string or the method's parameters. getErrorMessage renders these as
 * a multi-line report. Two constructors set them together from a caught exception; the others set
 * only a message or a cause and leave the code at 0. The report reads whichever fields are set
 * when it is called, so the setters can fill them in beforehand.
 */
package fm.qingting.exception;

import java.util.List;

public class QtException extends Exception {

	private static final long serialVersionUID = 1L;
	private String methodName;
	/**
	 * Stays 0 unless a four-argument constructor or setErrorCode supplies a code.
	 */
	private int optErrorCode = 0;
	private Exception ex;
	/**
	 * Only the request-string constructor sets this, and no setter exists for it.
	 */
	private String reqestString;

	private List<String> methodParams;

	public QtException() {
		super();
	}

	public QtException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Stores the exception both as the superclass cause and in ex, so the report can print its
	 * stack; methodParams stays null.
	 */
	public QtException(String methodName,int optErrorCode, Exception exception,String requestString) {
		super(exception);
		this.methodName = methodName;
		this.optErrorCode = optErrorCode;
		this.ex = exception;
		this.reqestString = requestString;
	}

	/**
	 * Records the parameter list instead of a request string, so reqestString stays null.
	 */
	public QtException(String methodName,int optErrorCode, Exception exception,List<String> methodParams) {
		super(exception);
		this.methodName = methodName;
		this.optErrorCode = optErrorCode;
		this.ex = exception;
		this.methodParams = methodParams;
	}

	public QtException(Throwable throwable) {
		super(throwable);
	}

	/**
	 * Widens the stored int to long.
	 */
	public long getErrorCode() {
		return this.optErrorCode;
	}

	/**
	 * Each section is skipped when its field is null or empty, while the code line is always
	 * written.
	 */
	public String getErrorMessage() {
		StringBuilder strBuilder = new StringBuilder();
		String separator = System.getProperty("line.separator");
		strBuilder.append("=============QTEXCEPTION============");
		strBuilder.append(separator);
		if (methodName != null) {
			strBuilder.append("On Method: ");
			strBuilder.append(methodName);
		}
		if (methodParams != null && methodParams.size() > 0) {
			strBuilder.append("[");
			strBuilder.append(separator);
			for (int i = 0; i < methodParams.size(); i++) {
				strBuilder.append(methodParams.get(i));
				strBuilder.append(separator);
			}
			strBuilder.append("]");
		}
		if (ex != null) {
			strBuilder.append(separator);
			strBuilder.append("Error Message:");
			strBuilder.append(ex.toString());
			strBuilder.append(separator);
			strBuilder.append("Stack:");
			strBuilder.append(separator);
			strBuilder.append("-----");
			// Only the stored exception's own frames are listed; its nested causes are not walked.
			StackTraceElement[] elements = ex.getStackTrace();
			for (int i = 0; i < elements.length; i++) {
				strBuilder.append(separator);
				strBuilder.append(elements[i]);
			}
			strBuilder.append("-----");
			strBuilder.append(separator);
		}
		// Example: with only code 4 set, the report is the header line, a blank line, "ErrorCode =
		// 4", then the closing line.
		strBuilder.append(separator);
		strBuilder.append("ErrorCode = ");
		strBuilder.append(optErrorCode);
		if(reqestString!=null&&reqestString.length()>0){
			strBuilder.append(separator);
			strBuilder.append("[");
			strBuilder.append("reqestString = ");
			strBuilder.append(reqestString);
			strBuilder.append("]");
		}
		strBuilder.append(separator);
		strBuilder.append("=================================");
		return strBuilder.toString();
	}

	public Exception getEx() {
		return ex;
	}

	public List<String> getMethodParams() {
		return methodParams;
	}

	public void setErrorCode(int errorCode) {
		this.optErrorCode = errorCode;
	}

	/**
	 * Changes only what the report prints; the superclass cause given to the constructor is
	 * unchanged.
	 */
	public void setEx(Exception ex) {
		this.ex = ex;
	}


	public void setMethodName(String method) {
		this.methodName = method;
	}

	public void setMethodParams(List<String> params) {
		this.methodParams = params;
	}
}
