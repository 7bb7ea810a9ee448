/*
 * A plain holder of public fields whose toString lists them in a brace-wrapped name=value form,
 * such as {name=null,age=0,...,state=false}.
 */
package com.zenroria.newagency.json;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 测试实体类,不能修改
 * 
 */
class Bean {
	public int age;
	public boolean state;
	public String name = null;
	public List list = null;
	public Map map = null;
	public Date startDate = null;
	/**
	 * Set to the construction time, so among the reference fields only endDate is non-null by
	 * default.
	 */
	public Date endDate = new Date();

	public Bean() {
	}

	@Override
	public String toString() {
		String str = "{";
		str += "name=" + this.name + ",";
		str += "age=" + this.age + ",";
		str += "list=" + this.list + ",";
		str += "map=" + this.map + ",";
		str += "startDate=" + this.startDate + ",";
		str += "endDate=" + this.endDate + ",";
		str += "state=" + this.state + "}";
		return str;
	}

}
