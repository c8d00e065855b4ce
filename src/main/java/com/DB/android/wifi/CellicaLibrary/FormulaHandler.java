package com.DB.android.wifi.CellicaLibrary;

import com.DB.android.wifi.CellicaDatabase.logHandler;

/**
 * One shared instance evaluates a numeric formula whose field values have already been put in,
 * e.g. "(12.0*3.0*(1-0.0)/100)*100". Precedence from loosest to tightest: + and - (level2), *, /
 * and % (level3), ^ (level4, right to left), prefix - and + (level5), then parentheses and
 * numbers (level6). ConditionalScriptHandler is the sibling for comparisons and logic.
 */
public class FormulaHandler {

	private static final int EXPR_LEN_MAX = 1000;//Maximum length of mathematical expressions
	/**
	 * The only instance; every parse overwrites its fields, so one parse must finish before
	 * another starts.
	 */
	private static FormulaHandler formulaHandler;
	private static final byte DELIMETER = 0;
	private static final byte NUMBER = 1;

	private String expr;
	private int pos;
	private String token;
	private byte token_type;
	private double ans;
	int errCode;
	String errMsg;

	private FormulaHandler(){
		errCode = 0;
		errMsg = "";
	}

	public static synchronized FormulaHandler getInstance(){
		if(formulaHandler == null){
			formulaHandler = new FormulaHandler();
		}
		return formulaHandler;
	}

	/**
	 * The value of the last successful parse; 0 after a failed one.
	 */
	public double getAnswer(){
		return ans;
	}

	/**
	 * Returns 0 on success, else the error code: 1 too long, 2 empty, 3 unexpected part, 4 syntax
	 * error, 5 general exception, 6 ')' missing, 8 unexpected end, 9 value expected, 11 division
	 * by zero.
	 */
	public int parse(String new_expr){
		ans = 0;
		errCode = 0;
		errMsg = "";
		try{
			if(new_expr == null || new_expr.trim().length() == 0){
				throw new FormulaException(2, "Empty expression");
			}
			if(new_expr.length() > EXPR_LEN_MAX){
				throw new FormulaException(1, "Too long expression, maximum number of characters exceeded");
			}
			expr = new_expr.toUpperCase();
			pos = 0;

			// Every parse_level method expects the first token of its part to be read already.
			getToken();
			double result = parse_level2();

			if(token_type != DELIMETER || token.length() > 0){
				throw new FormulaException(3, "Unexpected part : " + token);
			}
			ans = result;
		}catch(FormulaException fe){
			errCode = fe.code;
			errMsg = fe.getMessage();
			logHandler.getInstance().appendLogEntry("<FmulHndlr:parse><" + new_expr + ">:" + errMsg);
		}catch(Exception e){
			errCode = 5;
			errMsg = "General exception";
			logHandler.getInstance().appendLogEntry("<FmulHndlr:parse>:GeneralException:" + e);
		}
		return errCode;
	}

	/**
	 * + and -, left to right.
	 */
	private double parse_level2() throws FormulaException{
		double result = parse_level3();
		while(token_type == DELIMETER && (token.equals("+") || token.equals("-"))){
			String op = token;
			getToken();
			double right = parse_level3();
			result = op.equals("+") ? result + right : result - right;
		}
		return result;
	}

	/**
	 * *, / and %, left to right.
	 */
	private double parse_level3() throws FormulaException{
		double result = parse_level4();
		while(token_type == DELIMETER && (token.equals("*") || token.equals("/") || token.equals("%"))){
			String op = token;
			getToken();
			double right = parse_level4();
			if(op.equals("*")){
				result = result * right;
			}else{
				if(right == 0){
					throw new FormulaException(11, "Division by zero");
				}
				result = op.equals("/") ? result / right : result % right;
			}
		}
		return result;
	}

	/**
	 * ^ groups right to left: 2^3^2 is 2^9.
	 */
	private double parse_level4() throws FormulaException{
		double result = parse_level5();
		if(token_type == DELIMETER && token.equals("^")){
			getToken();
			result = Math.pow(result, parse_level4());
		}
		return result;
	}

	/**
	 * Prefix - and +.
	 */
	private double parse_level5() throws FormulaException{
		if(token_type == DELIMETER && (token.equals("-") || token.equals("+"))){
			String op = token;
			getToken();
			double value = parse_level5();
			return op.equals("-") ? -value : value;
		}
		return parse_level6();
	}

	/**
	 * A part in parentheses, or a number.
	 */
	private double parse_level6() throws FormulaException{
		if(token_type == DELIMETER && token.equals("(")){
			getToken();
			double result = parse_level2();
			if(token_type != DELIMETER || !token.equals(")")){
				throw new FormulaException(6, "Parentesis ')' missing");
			}
			getToken();
			return result;
		}
		return parse_number();
	}

	private double parse_number() throws FormulaException{
		if(token_type == NUMBER){
			double value;
			try{
				value = Double.parseDouble(token);
			}catch(NumberFormatException e){
				throw new FormulaException(4, "Syntax error in part : " + token);
			}
			getToken();
			return value;
		}
		if(token.length() == 0){
			throw new FormulaException(8, "Unexpected end of expression");
		}
		throw new FormulaException(9, "Value expected");
	}

	/**
	 * Reads the next token into token and token_type. At the end token is "" with type DELIMETER.
	 * Numbers take the forms Double.toString writes, e.g. "12.5" or "1.0E-5".
	 */
	private void getToken() throws FormulaException{
		token = "";
		token_type = DELIMETER;

		while(pos < expr.length() && Character.isWhitespace(expr.charAt(pos))){
			pos++;
		}
		if(pos >= expr.length()){
			return;
		}

		char c = expr.charAt(pos);
		if("+-*/%^()".indexOf(c) != -1){
			token = "" + c;
			pos++;
			return;
		}

		if(Character.isDigit(c) || c == '.'){
			token_type = NUMBER;
			int start = pos;
			while(pos < expr.length() && (Character.isDigit(expr.charAt(pos)) || expr.charAt(pos) == '.')){
				pos++;
			}
			// exponent such as E-5 or E10
			if(pos < expr.length() && expr.charAt(pos) == 'E'){
				int scan = pos + 1;
				if(scan < expr.length() && (expr.charAt(scan) == '+' || expr.charAt(scan) == '-')){
					scan++;
				}
				if(scan < expr.length() && Character.isDigit(expr.charAt(scan))){
					pos = scan;
					while(pos < expr.length() && Character.isDigit(expr.charAt(pos))){
						pos++;
					}
				}
			}
			token = expr.substring(start, pos);
			return;
		}

		token = "" + c;
		throw new FormulaException(4, "Syntax error in part : " + token);
	}

	private static class FormulaException extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;

		FormulaException(int code, String message){
			super(message);
			this.code = code;
		}
	}
}
