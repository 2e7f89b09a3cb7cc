package cn.com.lansatro.marketing.table;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of the side bar (type 0) or the tab bar (type 1); a child names its parent in
 * parent_id.
 */
public class AppBarDict {
	private String id;
	private String org_code;
	private String type;
	private String parent_id;
	private String name;
	private String image_url;
	private String url;
	private List<AppBarDict> children = new ArrayList<AppBarDict>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getUrl() {
		return url;
	}

	public List<AppBarDict> getChildren() {
		return children;
	}
}
