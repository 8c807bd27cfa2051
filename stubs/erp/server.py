#!/usr/bin/env python3
"""Stand-in for the dairy's ERP server (an Openbravo-style JSON REST service plus the web
services and servlets the app calls). In memory, standard library only.

    python3 stubs/erp/server.py <port> [data.json]      (stubs/erp/seed.json: what a run starts from)

Serves under /erp/:
  org.openbravo.service.json.jsonrest/<Entity>   GET (filter, sort, page, select) and POST (insert/update)
  ws/<name>                                      the web services in WEB_SERVICES below
  UploadFile, DownloadFile                       the photo servlets
  _reset (POST), _records/<Entity> (GET, POST)   for tests: back to the seed, raw records
  _clock (POST {"days": n})                      for tests: the stand-in's today n days away (0 on _reset)
Credentials: l/p in the query, else Basic auth, checked against the ADUser records (401 otherwise).
"""
import base64
import copy
import datetime
import email.parser
import email.policy
import json
import math
import re
import sys
import threading
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

REST = "org.openbravo.service.json.jsonrest/"
FARMER_WINDOW = "Farmer Registration"
LEAVE = "Personal Leave"
LEAVE_DAYS = "Leave No.of Days"
TABLES = {"291": "BusinessPartner", "DFDF5E56396A41FA8FA3CA7C0C05F705": "DDL_Fieldstaffactivity"}

LOCK = threading.RLock()
SEED = {}
DB = {}     # entity name -> list of records
INDEX = {}  # id -> (entity name, record)
CLOCK = {"days": 0}  # how far the stand-in's today is from the real one


# ---------------------------------------------------------------- store

def reset():
    with LOCK:
        DB.clear()
        INDEX.clear()
        CLOCK["days"] = 0
        for entity, records in copy.deepcopy(SEED).items():
            DB[entity] = records
            for rec in records:
                INDEX[rec["id"]] = (entity, rec)


def now():
    return (datetime.datetime.now().astimezone() + datetime.timedelta(days=CLOCK["days"])).replace(microsecond=0)


def stamp():
    return now().isoformat()


def rows(entity):
    return DB.setdefault(entity, [])


def get(rec_id):
    hit = INDEX.get(rec_id) if isinstance(rec_id, str) else None
    return hit[1] if hit else None


def find(entity, **where):
    return [r for r in rows(entity) if all(same(r.get(k), v) for k, v in where.items())]


def first(entity, **where):
    found = find(entity, **where)
    return found[0] if found else None


def insert(entity, data, user=None):
    rec = {k: v for k, v in data.items() if not k.startswith("_") and k != "id"}
    rec["id"] = uuid.uuid4().hex.upper()
    who = user["id"] if user else None
    rec.setdefault("active", True)
    rec.update(creationDate=stamp(), updated=stamp(), createdBy=who, updatedBy=who)
    rows(entity).append(rec)
    INDEX[rec["id"]] = (entity, rec)
    return rec


def update(rec, data, user=None):
    rec.update({k: v for k, v in data.items() if not k.startswith("_") and k != "id"})
    rec.update(updated=stamp(), updatedBy=user["id"] if user else None)
    return rec


def save(entity, data, user):
    old = get(data.get("id"))
    if old is not None and INDEX[data["id"]][0] == entity:
        return update(old, data, user)
    return insert(entity, data, user)


def identifier(rec):
    for key in ("name", "documentNo", "activityname", "searchKey", "username", "attribute"):
        if rec.get(key) not in (None, ""):
            return str(rec[key])
    return rec["id"]


def expose(entity, rec, props=None):
    """A record as the REST service shows it: with _identifier and <fk>$_identifier, no password."""
    keys = [k for k in rec if k != "password"] if props is None else ["id"] + [p for p in props if p != "id"]
    out = {"_identifier": identifier(rec), "_entityName": entity}
    for key in keys:
        value = rec.get(key)
        out[key] = value
        ref = get(value) if key != "id" else None
        if ref is not None:
            out[key + "$_identifier"] = identifier(ref)
    return out


def next_doc(entity, prefix):
    numbers = [int(r["documentNo"][len(prefix):]) for r in rows(entity)
               if str(r.get("documentNo", "")).startswith(prefix) and r["documentNo"][len(prefix):].isdigit()]
    return "%s%05d" % (prefix, max(numbers, default=0) + 1)


# ---------------------------------------------------------------- values and _where

def number(value):
    if isinstance(value, bool):
        return None
    try:
        n = float(value)
    except (TypeError, ValueError):
        return None
    return n if math.isfinite(n) else None


def num(value):
    """A number as stored: whole numbers as int, others as float, None when no number."""
    n = number(value)
    return None if n is None else int(n) if n.is_integer() else n


def text(value):
    if isinstance(value, bool):
        return "true" if value else "false"
    if isinstance(value, float) and value.is_integer():
        return str(int(value))
    return "" if value is None else str(value)


def same(a, b):
    na, nb = number(a), number(b)
    if na is not None and nb is not None:
        return na == nb
    return text(a).lower() == text(b).lower() if isinstance(a, bool) or isinstance(b, bool) else text(a) == text(b)


def compare(a, op, b):
    if op in ("=", "<>", "!="):
        return same(a, b) == (op == "=")
    if a is None:
        return False
    na, nb = number(a), number(b)
    x, y = (na, nb) if na is not None and nb is not None else (text(a), text(b))
    return {"<": x < y, "<=": x <= y, ">": x > y, ">=": x >= y}[op]


def split_outside_quotes(where, word):
    parts, depth, quoted, start, i, low = [], 0, False, 0, 0, where.lower()
    while i < len(where):
        c = where[i]
        if c == "'":
            quoted = not quoted
        elif not quoted and c in "()":
            depth += 1 if c == "(" else -1
        elif not quoted and depth == 0 and low.startswith(word, i):
            parts.append(where[start:i])
            start = i = i + len(word)
            continue
        i += 1
    return parts + [where[start:]]


def literal(raw):
    """The value of a where term's right side, or ValueError when it is no plain value."""
    raw = raw.strip()
    if re.fullmatch(r"date\(.*\)", raw, re.I | re.S):
        return day(literal(raw[5:-1]))  # Date('yyyy-MM-dd'), date((now()-N)): that day
    if raw[:1] == "(" and raw[-1:] == ")":
        return literal(raw[1:-1])
    if len(raw) >= 2 and raw[0] == raw[-1] == "'":
        return raw[1:-1].replace("''", "'")
    if raw.lower() in ("true", "false"):
        return raw.lower() == "true"
    if raw.lower() == "now()":
        return now().isoformat()
    before = re.fullmatch(r"now\(\)\s*-\s*(\d+)", raw, re.I)
    if before:
        return (now() - datetime.timedelta(days=int(before.group(1)))).isoformat()  # today less N days
    if re.fullmatch(r"[\w.:+-]+", raw):
        return raw
    raise ValueError(raw)


def parse_where(where):
    """The filters of a _where clause: terms 'prop op value', 'date(prop) op date(value)' and 'prop in (..)'
    joined by and."""
    filters = []
    for term in split_outside_quotes(where or "", " and "):
        found = re.match(r"\s*(date\([\w.$]+\)|[A-Za-z_][\w.$]*)\s*(.*?)\s*$", term, re.S | re.I)
        if not found:
            continue
        name, rest = found.groups()
        try:
            if re.match(r"in\s*\(.*\)$", rest, re.I | re.S):
                inside = rest[rest.index("(") + 1:-1]
                filters.append((name, "in", [literal(v) for v in split_outside_quotes(inside, ",")]))
                continue
            op = next((o for o in ("<>", "!=", "<=", ">=", "=", "<", ">") if rest.startswith(o)), None)
            if op:
                filters.append((name, op, literal(rest[len(op):])))
        except ValueError:
            pass  # other expressions are no filters here
    return filters


def matches(rec, filters):
    for name, op, value in filters:
        actual = day(rec.get(name[5:-1])) if name.lower().startswith("date(") else rec.get(name)
        if op == "in":
            if not any(same(actual, v) for v in value):
                return False
        elif not compare(actual, op, value):
            return False
    return True


def sort_key(value):
    n = number(value)
    return (value is None, n is None, n if n is not None else text(value))


def rest_get(entity, query):
    found = [r for r in rows(entity) if matches(r, parse_where(query.get("_where")))]
    for part in reversed([p.split() for p in query.get("_sortBy", "").split(",") if p.strip()]):
        found.sort(key=lambda r: sort_key(r.get(part[0])), reverse=len(part) > 1 and part[1].lower() == "desc")
    total = len(found)
    start = int(query.get("_startRow") or 0)
    end = int(query["_endRow"]) if query.get("_endRow") else total
    props = [p for p in query.get("_selectedProperties", "").split(",") if p] or None
    data = [expose(entity, r, props) for r in found[start:end]]
    return reply(data, totalRows=total, startRow=start, endRow=start + len(data) - 1)


def rest_post(entity, body, user):
    data = body.get("data")
    stored = [save(entity, d, user) for d in (data if isinstance(data, list) else [data]) if isinstance(d, dict)]
    return reply([expose(entity, r) for r in stored])


def reply(data=None, status="0", **extra):
    response = {"status": status, "totalRows": len(data) if isinstance(data, list) else (1 if data else 0)}
    response.update(extra)
    response["data"] = [] if data is None else data
    return {"response": response}


def failure(message, status="-1"):
    return reply(None, status, msg=message, error={"message": message})


# ---------------------------------------------------------------- relations between the records

def user_of(bp_id):
    return first("ADUser", businessPartner=bp_id) if bp_id else None


def route_of(vlcc):
    return get(vlcc.get("ddlRoutecode")) if vlcc else None


def supervisor_user(vlcc):
    route = route_of(vlcc)
    return user_of(route.get("supervisor")) if route else None


def executive_user(vlcc):
    route = route_of(vlcc)
    centre = get(route.get("warehouse")) if route else None
    return user_of(centre.get("ddlEmp")) if centre else None


def vlcp_of(vlcc):
    return first("BusinessPartner", ddlWindowname="VLCP", ddlVlcc=vlcc["id"]) if vlcc else None


def centre_of(bp):
    """The chilling centre of a VLCP or VLCC (its VLCC's) or of an employee."""
    if bp.get("ddlWindowname") == "VLCP":
        bp = get(bp.get("ddlVlcc")) or bp
    own = first("Warehouse", ddlEmp=bp["id"])
    if own:
        return own
    route = first("DDL_Routemaster", supervisor=bp["id"]) or route_of(bp)
    return get(route.get("warehouse")) if route else get(bp.get("ddlChillingcenter"))


def vlccs_of(employee):
    """A supervisor's VLCCs are those on his routes; another employee's those of his chilling centre."""
    routes = [r["id"] for r in find("DDL_Routemaster", supervisor=employee["id"])]
    centre = centre_of(employee) or {}
    vlccs = find("BusinessPartner", ddlWindowname="VLCC")
    if routes:
        return [v for v in vlccs if v.get("ddlRoutecode") in routes]
    return [v for v in vlccs if centre and (centre_of(v) or {}).get("id") == centre["id"]]


def farmers_of(vlcc_id):
    return find("BusinessPartner", ddlWindowname=FARMER_WINDOW, ddlVlcc=vlcc_id)


def stock(warehouse_id, product_id):
    return sum(number(s.get("quantityOnHand")) or 0
               for s in find("MaterialMgmtStorageDetail", warehouse=warehouse_id, product=product_id))


def add_stock(warehouse_id, product_id, qty, user):
    row = first("MaterialMgmtStorageDetail", warehouse=warehouse_id, product=product_id)
    if row is None:
        insert("MaterialMgmtStorageDetail", {"warehouse": warehouse_id, "product": product_id, "quantityOnHand": qty}, user)
    else:
        update(row, {"quantityOnHand": num((number(row.get("quantityOnHand")) or 0) + qty)}, user)


def code_name(rec):
    return "%s-%s" % (rec.get("searchKey", ""), rec.get("name", "")) if rec else ""


def name_of(rec_id):
    rec = get(rec_id)
    return identifier(rec) if rec else ""


def day(value):
    """A date given as yyyy-MM-dd[..], yyyy/MM/dd or dd-MM-yyyy[ HH:mm:ss], or None."""
    value = text(value).strip()
    for fmt, size in (("%Y-%m-%d", 10), ("%Y/%m/%d", 10), ("%d-%m-%Y", 10)):
        try:
            return datetime.datetime.strptime(value[:size], fmt).date()
        except ValueError:
            pass
    return None


def data_of(body):
    data = body.get("data") if isinstance(body, dict) else None
    return data if isinstance(data, dict) else {}


# ---------------------------------------------------------------- web services

def app_login_data(user, body, files):
    bp = get(user.get("businessPartner"))
    if bp is None:
        return failure("No business partner for user " + user.get("username", ""), "1")
    vlcc = get(bp.get("ddlVlcc")) or {}
    centre = centre_of(bp) or {}
    category = get(bp.get("businessPartnerCategory")) or {}
    sales = get(vlcc.get("ddlLocalsalesbp"))
    milk = sorted((p for p in rows("Product") if p.get("ddlMilktype")), key=lambda p: p["ddlMilktype"])
    vlccs = []
    for v in vlccs_of(bp) if bp.get("ddlWindowname") == "Employee" else []:
        agent, cc = vlcp_of(v) or {}, centre_of(v) or {}
        vlccs.append({"ID": v["id"], "Name": v.get("name", ""), "Code": v.get("searchKey", ""),
                      "vlcpID": agent.get("id", ""), "vlcpName": agent.get("name", ""),
                      "vlcpcode": agent.get("searchKey", ""), "vlcpCC": cc.get("id", ""),
                      "vlcpccOrg": cc.get("organization", "")})
    data = {
        "comments": text(user.get("comments")), "Name": user.get("username"), "UserID": user["id"],
        "BPID": bp["id"], "ID": bp["id"], "BPName": bp.get("name", ""), "name": bp.get("name", ""),
        "vlcpcode": bp.get("searchKey", ""), "vlccID": vlcc.get("id", ""), "vlccName": vlcc.get("name", ""),
        "vlcccode": vlcc.get("searchKey", ""), "ratechartID": vlcc.get("ddlRatechart", ""),
        "ratechartName": name_of(vlcc.get("ddlRatechart")), "defaultMilktype": text(vlcc.get("ddlDefaultmilktype")),
        "ClientID": bp.get("client", ""), "OrgID": bp.get("organization", ""),
        "Product": [{"ProductID": p["id"], "Name": p.get("name", "")} for p in milk],
        "RowCount": len(farmers_of(vlcc["id"])) if vlcc else 0,
        "Windowname": bp.get("ddlWindowname", ""), "Sub-Category": text(bp.get("ddlSubcategory")),
        "CategoryID": category.get("id", ""), "CategoryName": category.get("name", ""),
        "localSalesBP": {"SalesBpID": sales["id"], "SalesBP": sales.get("name", "")} if sales else {},
        "VLCC": vlccs,
        "CCID": centre.get("id", ""), "CCOrgID": centre.get("organization", ""),
        "ChillingCenterID": centre.get("id", ""), "CC-Org": centre.get("organization", ""),
    }
    for key, field in (("WeightRound", "ddlWeightround"), ("AnalyserRound", "ddlAnalyserround"),
                       ("AnalyserDecimal", "ddlAnalyserdecimal"), ("WeightDecimal", "ddlWeightdecimal"),
                       ("vlccShowIncentive", "ddlShowincentive"), ("SNFMultiplier", "ddlSnfmultiplier"),
                       ("SNFConstant", "ddlSnfconstant"), ("isAutoTear", "ddlIsautotare")):
        data[key] = text(vlcc.get(field))
    return reply(data)


def rate_chart_reply(version):
    rates = find("DDL_Rcrate", pricelistVersion=version["id"])
    data = [{"product": r.get("product"), "fat": r.get("fat"), "snf": r.get("snf"), "finalRate": r.get("finalRate")}
            for r in rates]
    return reply(data, msg="", ratechartversiondata=[expose("PricingPriceListVersion", version)])


def approved_versions(body):
    vlcc = get(data_of(body).get("ddl_vlcc_id")) or {}
    return [v for v in find("PricingPriceListVersion", priceList=vlcc.get("ddlRatechart"), ddlApprlstatus="Approved")
            if vlcc.get("ddlRatechart") and day(v.get("validFromDate"))]


def get_rate_chart_data(user, body, files):
    today = now().date()
    current = [v for v in approved_versions(body) if day(v["validFromDate"]) <= today]
    if not current:
        return failure("No approved rate chart for this VLCC", "1")
    return rate_chart_reply(max(current, key=lambda v: (day(v["validFromDate"]), text(v.get("updated")))))


def get_new_rate_chart_data(user, body, files):
    today = now().date()
    later = [v for v in approved_versions(body) if day(v["validFromDate"]) > today]
    if not later:
        return failure("No new rate chart for this VLCC", "1")
    return rate_chart_reply(min(later, key=lambda v: day(v["validFromDate"])))


def receipt_time(receipt):
    for value in (receipt.get("Date"), receipt.get("transactiondate")):
        for fmt in ("%d-%m-%Y %H:%M:%S", "%Y-%m-%d %H:%M:%S", "%Y-%m-%dT%H:%M:%S"):
            try:
                return datetime.datetime.strptime(text(value)[:19], fmt)
            except ValueError:
                pass
    return None


def sync_milk_receipts(user, body, files):
    results = []
    receipts = body.get("data") if isinstance(body, dict) else None
    for receipt in [r for r in receipts if isinstance(r, dict)] if isinstance(receipts, list) else []:
        when = receipt_time(receipt)
        result = {"Date": when.strftime("%Y-%m-%d %H:%M:%S") if when else "", "shift": receipt.get("shift"),
                  "transtype": receipt.get("transtype"), "farcode": receipt.get("farcode")}
        vlcc = receipt.get("vlccbp") or receipt.get("vlcc")
        if when is None:
            result.update(message="Failed", description="Invalid Date", synced=False)
        elif any(same(r.get("farcode"), receipt.get("farcode")) and r.get("shift") == receipt.get("shift")
                 and text(r.get("transtype")) == text(receipt.get("transtype"))
                 and text(r.get("transactiondate"))[:10] == when.strftime("%Y-%m-%d")
                 for r in find("DDL_Milkreceipt", vlccbp=vlcc)):
            result.update(message="Failed", description="Duplicate Entry", synced=False)
        else:
            farmer = next((f for f in farmers_of(vlcc) if same(f.get("ddlFarmerregcode"), receipt.get("farcode"))), None)
            record = {k: v for k, v in receipt.items() if k not in ("Date", "isOffline", "sync_message", "sync_description")}
            record.update(vlccbp=vlcc, transactiondate=when.strftime("%Y-%m-%dT%H:%M:%S"),
                          isreject=text(receipt.get("isreject")).upper() in ("Y", "TRUE"),
                          businessPartner=farmer["id"] if farmer else None)
            result.update(message="Success", description="Record Saved", synced=True,
                          id=insert("DDL_Milkreceipt", record, user)["id"])
        results.append(result)
    return reply(results)


def create_material_indent(user, body, files):
    d = data_of(body)
    agent, product = get(d.get("agentCode")), get(d.get("mProductId"))
    qty = num(d.get("qty"))
    if agent is None or product is None or not qty:
        return failure("Agent, material and quantity are required", "1")
    approver = supervisor_user(get(agent.get("ddlVlcc"))) or {}
    indent = insert("DDL_MatIndent", {
        "documentNo": next_doc("DDL_MatIndent", "MI"), "expectdate": str(day(d.get("expectedDate")) or ""),
        "agent": agent["id"], "vlcc": agent.get("ddlVlcc"), "product": product["id"], "uOM": product.get("uOM"),
        "qty": qty, "status": d.get("status"), "rejectreason": d.get("rejectReason"),
        "client": d.get("clientId"), "organization": d.get("orgId"), "chillingcentre": d.get("ccId"),
        "ccorganization": d.get("ccorgId"), "requestedBy": d.get("userId"),
        "user": approver.get("id"), "apprlstatus": "Waiting"}, user)
    return reply({"documentNo": indent["documentNo"], "id": indent["id"]})


def get_material_indent(user, body, files):
    indent = get(data_of(body).get("ddl_matIndent_id"))
    if indent is None:
        return failure("Material indent not found")
    agent, vlcc, product = get(indent.get("agent")) or {}, get(indent.get("vlcc")) or {}, get(indent.get("product")) or {}
    return reply({"documentNo": indent.get("documentNo"), "agentvalue": agent.get("searchKey", ""),
                  "agentName": agent.get("name", ""), "vlcccode": vlcc.get("searchKey", ""),
                  "status": indent.get("apprlstatus"), "materialname": product.get("name", ""),
                  "uom": name_of(indent.get("uOM")), "qty": text(indent.get("qty")),
                  "avaliableqty": text(stock(vlcc.get("ddlWarehouse"), product.get("id")))}, status="1")


def approve_reject_material_indent(user, body, files):
    d = data_of(body)
    indent = get(d.get("materialIndentId"))
    if indent is None or indent.get("apprlstatus") != "Waiting":
        return failure("Material indent not waiting for approval")
    if d.get("action") == "R":
        update(indent, {"apprlstatus": "Rejected", "rejectreason": d.get("reason"), "approvedqty": 0}, user)
        return reply({"result": "Rejected", "documentNo": indent["documentNo"]})
    qty = num(d.get("Appqty"))
    update(indent, {"apprlstatus": "Approved", "approvedqty": qty, "rejectreason": d.get("reason")}, user)
    product = get(indent.get("product")) or {}
    issue = insert("Invoice", {
        "documentNo": next_doc("Invoice", "AI"), "ddlScreenname": "Agent Issue", "ddlDocstatus": "Draft",
        "businessPartner": indent.get("agent"), "ddlVlcccode": indent.get("vlcc"), "ddlIndent": indent["id"],
        "product": product.get("id"), "uOM": product.get("uOM"), "ddlQty": qty, "ddlRate": product.get("ddlRate"),
        "expectdate": indent.get("expectdate"), "client": indent.get("client"),
        "organization": indent.get("organization")}, user)
    return reply({"result": "Approved", "documentNo": indent["documentNo"], "agentIssue": issue["documentNo"]})


def get_agent_issue(user, body, files):
    issue = get(data_of(body).get("c_invoice_id"))
    if issue is None:
        return failure("Agent issue not found")
    product = get(issue.get("product"))
    return reply({"documentNo": issue.get("documentNo"), "agentCode": code_name(get(issue.get("businessPartner"))),
                  "vlccCode": (get(issue.get("ddlVlcccode")) or {}).get("searchKey", ""),
                  "indentNo": (get(issue.get("ddlIndent")) or {}).get("documentNo", ""),
                  "status": issue.get("ddlDocstatus"), "materialCode": code_name(product),
                  "uom": name_of(issue.get("uOM")), "qty": text(issue.get("ddlQty")), "rate": text(issue.get("ddlRate")),
                  "issueDate": text(issue.get("ddlIssuedate")), "vehicleno": text(issue.get("ddlVehicleno")),
                  "drivername": text(issue.get("ddlDrivername")), "drivermobile": text(issue.get("ddlDrivermobile")),
                  "reason": text(issue.get("ddlRejectreason"))})


def approve_reject_agent_issue(user, body, files):
    d = data_of(body)
    issue = get(d.get("c_invoice_id"))
    action = d.get("action")
    allowed = {"I": ("Draft", "Rejected"), "A": ("Awaiting Acceptance",), "R": ("Awaiting Acceptance",)}
    if issue is None or issue.get("ddlDocstatus") not in allowed.get(action, ()):
        return failure("Agent issue cannot take action %s" % action)
    if action == "I":
        when = day(d.get("issueDate")) or now().date()
        update(issue, {"ddlDocstatus": "Awaiting Acceptance", "ddlIssuedate": "%s %s" % (when, now().strftime("%H:%M:%S")),
                       "ddlVehicleno": d.get("vehicleno"), "ddlDrivername": d.get("drivername"),
                       "ddlDrivermobile": d.get("drivermobile"), "ddlQty": num(d.get("qty"))}, user)
        return reply({"success": "Issued", "documentNo": issue["documentNo"]})
    if action == "R":
        update(issue, {"ddlDocstatus": "Rejected", "ddlRejectreason": d.get("reason")}, user)
        return reply({"success": "Rejected", "documentNo": issue["documentNo"]})
    update(issue, {"ddlDocstatus": "Accepted"}, user)
    vlcc = get(issue.get("ddlVlcccode")) or {}
    add_stock(vlcc.get("ddlWarehouse"), issue.get("product"), num(issue.get("ddlQty")) or 0, user)
    return reply({"success": "Accepted", "documentNo": issue["documentNo"]})


def open_farmer_issue(user, body, files):
    issue = get(data_of(body).get("c_invoice_id"))
    if issue is None:
        return reply({"status": "1", "message": "Farmer issue not found"})
    farmer, product = get(issue.get("ddlFarmer")) or {}, get(issue.get("product")) or {}
    return reply({"status": "0", "DocNo": issue.get("documentNo"), "vlcpName": code_name(get(issue.get("ddlAgent"))),
                  "farName": farmer.get("name", ""), "farCode": text(farmer.get("ddlFarmerregcode")),
                  "issueDate": text(issue.get("invoiceDate")), "syncStatus": "Synced",
                  "issuestatus": issue.get("ddlDocstatus"), "pdtName": product.get("name", ""),
                  "pdtUom": name_of(issue.get("uOM")), "invQty": text(issue.get("ddlQty")),
                  "rate": text(issue.get("ddlRate")), "amount": text(issue.get("grandTotalAmount"))})


def create_farmer_issue(user, body, files):
    """A farmer issue voucher: material out of the VLCC's stock to one of its farmers, at the product's rate."""
    d = data_of(body)
    vlcc, product, qty = get(d.get("vlccId")), get(d.get("productId")), number(d.get("qty"))
    if vlcc is None or product is None or not qty or qty <= 0:
        return reply({"status": "1", "message": "VLCC, material and quantity are required"})
    farmer = first("BusinessPartner", ddlWindowname=FARMER_WINDOW, ddlVlcc=vlcc["id"], ddlFarmerregcode=d.get("farmerCode"))
    if farmer is None:
        return reply({"status": "0", "saveResp": "-1",
                      "message": "Farmer %s is not registered at VLCC %s" % (text(d.get("farmerCode")), vlcc.get("searchKey", ""))})
    available = stock(vlcc.get("ddlWarehouse"), product["id"])
    if qty > available:
        return reply({"status": "0", "saveResp": "1", "qtyAtVlcc": text(num(available)),
                      "message": "Only %s of %s at VLCC %s" % (text(num(available)), product.get("name", ""), vlcc.get("searchKey", ""))})
    add_stock(vlcc.get("ddlWarehouse"), product["id"], -qty, user)
    rate = number(product.get("ddlRate"))
    if rate is None:
        rate = number(d.get("rate")) or 0
    issue = insert("Invoice", {
        "documentNo": next_doc("Invoice", "FI"), "ddlScreenname": "Farmer Issue", "ddlDocstatus": "Completed",
        "ddlAgent": d.get("vlcpId"), "ddlFarmer": farmer["id"], "ddlVlcccode": vlcc["id"],
        "invoiceDate": str(day(d.get("issueDate")) or now().date()), "product": product["id"], "uOM": product.get("uOM"),
        "ddlQty": num(qty), "ddlRate": num(rate), "grandTotalAmount": num(round(rate * qty, 2)),
        "client": d.get("clientId"), "organization": d.get("orgId")}, user)
    return reply({"status": "0", "saveResp": "0", "FarIssueDocNo": issue["documentNo"], "id": issue["id"]})

def sales_at_vlcc_save(user, body, files):
    d = data_of(body)
    if get(d.get("pdtId")) is None or not number(d.get("qty")):
        return reply({"status": "1", "message": "Product and quantity are required"})
    sale = insert("Invoice", {
        "documentNo": next_doc("Invoice", "LS"), "ddlScreenname": "Sales at VLCC", "ddlDocstatus": "Completed",
        "businessPartner": d.get("custId"), "ddlCustdetails": d.get("custDetails"), "ddlVlcccode": d.get("vlccId"),
        "ddlAgent": d.get("vlcpId"), "ddlChillingcentre": d.get("ccId"), "ddlShift": d.get("shift"),
        "product": d.get("pdtId"), "ddlQty": num(d.get("qty")), "ddlRate": num(d.get("rate")),
        "grandTotalAmount": num(d.get("amount")), "invoiceDate": str(now().date()),
        "client": d.get("clientId"), "organization": d.get("orgId")}, user)
    return reply({"status": "0", "documentNo": sale["documentNo"], "id": sale["id"]})


def attendance(user_id, first_day, last_day):
    present, leaves = set(), 0
    for act in find("DDL_Fieldstaffactivity", createdBy=user_id):
        when = day(act.get("date"))
        if when is None or not first_day <= when <= last_day:
            continue
        if (get(act.get("subactivity")) or {}).get("activityname") == LEAVE:
            days = [number(d.get("value")) for d in find("ddl_fieldstafdetails", dDLFieldstaffactivity=act["id"])
                    if d.get("name") == LEAVE_DAYS]
            leaves += int(days[0]) if days and days[0] else 1
        else:
            present.add(when)
    return {"present": len(present), "leaves": leaves}


def fieldstaff_activity_attendance(user, body, files):
    d = data_of(body)
    first_day, last_day = day(d.get("FromDate")), day(d.get("ToDate"))
    if first_day is None or last_day is None:
        return failure("FromDate and ToDate are required")
    own = attendance(d.get("UserID"), first_day, last_day)
    if d.get("SubCategory") != "Executive":
        return reply([own])
    supervisors = []
    for bp in find("BusinessPartner", ddlWindowname="Employee", ddlSubcategory="Supervisor"):
        centre, account = centre_of(bp), user_of(bp["id"])
        if account and centre and centre["id"] == d.get("ChillingCenterID"):
            supervisors.append(dict(attendance(account["id"], first_day, last_day),
                                    name=bp.get("name", ""), userid=account["id"]))
    return reply([{"executive": own, "supervisors": supervisors}])


def post_approval_history(user, body, files):
    d = data_of(body)
    farmer = get(d.get("farmer"))
    vlcc = get((farmer or {}).get("ddlVlcc")) or get((get(d.get("vlcp")) or {}).get("ddlVlcc"))
    supervisor, executive = supervisor_user(vlcc), executive_user(vlcc)
    if farmer is None or supervisor is None or executive is None:
        return failure("No farmer or approvers for this VLCC")
    history = find("DDL_Frapprovalhistory", bpartner=farmer["id"])
    if not history:
        history = [insert("DDL_Frapprovalhistory", {"bpartner": farmer["id"], "user": who["id"], "approveorder": order,
                                                    "status": status, "client": farmer.get("client"),
                                                    "organization": farmer.get("organization")}, user)
                   for order, who, status in ((1, supervisor, "Waiting"), (2, executive, "Upcoming"))]
    update(farmer, {"ddlNxtaprvr": supervisor["id"], "ddlApprlstatus": "Waiting",
                    "ddlFarmertype": farmer.get("ddlFarmertype") or "Mobile"}, user)
    return reply([{"id": history[0]["id"], "user": supervisor["id"], "description": supervisor.get("description")}])


def store_files(user, files, fields, record_id, entity):
    stored = []
    for field, filename, content in files:
        stored.append(insert("ADAttachment", dict(fields, record=record_id, entity=entity, name=filename,
                                                  dataBase64=base64.b64encode(content).decode("ascii")), user))
    target = get(record_id)
    if stored and target is not None:
        update(target, {"isattachements": True}, user)
    return [{k: v for k, v in a.items() if k != "dataBase64"} for a in stored]


def files_multipart(user, fields, files):
    return reply(store_files(user, files, fields, fields.get("record_id"), fields.get("entity_name")))


def upload_bdf_files(user, fields, files):
    if not files:
        return dict(reply(None, "-1"), data=[{"status": "400", "message": "No file"}])
    store_files(user, files, fields, fields.get("VlccId"), "BDF")
    return dict(reply(None), data=[{"status": "200", "message": "Files uploaded"}])


def log_service(user, body, files):
    return reply([expose("AppLog", insert("AppLog", body if isinstance(body, dict) else {}, user))])


# Web services under /erp/ws/: name -> function(user, body, files) answering the reply object.
# body is the parsed JSON, or the form fields of a multipart request (whose files are in files).
WEB_SERVICES = {
    "com.saksham.dodla.AppLoginData": app_login_data,
    "com.saksham.dodla.getRateChartData": get_rate_chart_data,
    "com.saksham.dodla.getNewRateChartData": get_new_rate_chart_data,
    "com.saksham.dodla.SyncMilkReceipts": sync_milk_receipts,
    "com.saksham.dodla.createMaterialIndent": create_material_indent,
    "com.saksham.dodla.getMaterialIndent": get_material_indent,
    "com.saksham.dodla.approveRejectMaterialIndent": approve_reject_material_indent,
    "com.saksham.dodla.getAgentIssue": get_agent_issue,
    "com.saksham.dodla.approveRejectAgentIssue": approve_reject_agent_issue,
    "com.saksham.dodla.OpenFarmerIssue": open_farmer_issue,
    "com.saksham.dodla.createFarmerIssue": create_farmer_issue,
    "com.saksham.dodla.SalesatVLCCSave": sales_at_vlcc_save,
    "com.saksham.dodla.FieldstaffActivityAttendance": fieldstaff_activity_attendance,
    "com.saksham.dodla.postApprovalHistory": post_approval_history,
    "in.easycloud.commons.LogService": log_service,
    "com.saksham.dodla.MobileUploadBdfFiles": upload_bdf_files,
    "in.easycloud.rest.files.multipart": files_multipart,
}


def upload_file(user, fields, files):
    table = TABLES.get(fields.get("tableid"), fields.get("tableid"))
    return reply(store_files(user, files, fields, fields.get("recordid"), table))


def download_file(fields):
    """The farmer's stored photo: its bank passbook when isbank is true, else its Aadhaar photo."""
    farmer = get(fields.get("farmerid"))
    suffix = "_bank.jpg" if text(fields.get("isbank")).lower() == "true" else "_aadhar.jpg"
    photos = [a for a in find("ADAttachment", record=fields.get("farmerid")) if text(a.get("name")).endswith(suffix)]
    if farmer is None or not photos:
        return None, None
    name = text(farmer.get("searchKey")).replace(" ", "") + suffix
    return name, base64.b64decode(photos[-1]["dataBase64"])


# ---------------------------------------------------------------- HTTP

def check_user(headers, query):
    name, password = query.get("l"), query.get("p")
    if name is None:
        auth = (headers.get("Authorization") or "").strip()
        if not auth.lower().startswith("basic "):
            return None
        try:
            name, _, password = base64.b64decode(auth[6:].strip()).decode("utf-8").partition(":")
        except ValueError:
            return None
    return next((u for u in rows("ADUser") if u.get("username") == name and u.get("password") == password
                 and u.get("active", True)), None)


def parse_query(path):
    query = {}
    for pair in path.partition("?")[2].split("&"):
        if pair:
            key, _, value = pair.partition("=")
            query[unquote(key)] = unquote(value)
    return query


def parse_body(content_type, raw):
    """(fields or parsed JSON, files as (field, filename, bytes)) of a request body."""
    if content_type.startswith("multipart/"):
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + raw)
        fields, files = {}, []
        for part in message.iter_parts():
            name = part.get_param("name", header="content-disposition")
            if part.get_filename() is not None:
                files.append((name, part.get_filename(), part.get_payload(decode=True) or b""))
            else:
                fields[name] = (part.get_payload(decode=True) or b"").decode("utf-8").strip()
        return fields, files
    if content_type.startswith("application/x-www-form-urlencoded"):
        return parse_query("?" + raw.decode("utf-8").replace("+", " ")), []
    try:
        return json.loads(raw.decode("utf-8") or "{}"), []
    except ValueError:
        return {}, []


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def parse_request(self):
        # The app's HTTP stack sends spaces and quotes in paths as they are: keep the first word as
        # the method, the last as the version and everything between as the path.
        line = self.raw_requestline.decode("iso-8859-1").rstrip("\r\n")
        words = line.split(" ")
        if len(words) > 3 and words[-1].startswith("HTTP/"):
            path = " ".join(words[1:-1]).replace(" ", "%20")
            self.raw_requestline = ("%s %s %s\r\n" % (words[0], path, words[-1])).encode("iso-8859-1")
        return super().parse_request()

    def do_GET(self):
        self.answer("GET")

    def do_POST(self):
        self.answer("POST")

    def answer(self, method):
        try:
            self.handle_request(method)
        except Exception as e:  # a malformed request gets a 500 reply, not a dropped connection
            self.log_error("%r", e)
            self.send_json(500, failure("%s: %s" % (type(e).__name__, e)))

    def read_raw_body(self):
        if "chunked" in (self.headers.get("Transfer-Encoding") or "").lower():
            raw = b""
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    self.rfile.readline()
                    return raw
                raw += self.rfile.read(size)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def handle_request(self, method):
        raw = self.read_raw_body() if method == "POST" else b""
        path = self.path.partition("?")[0]
        while "//" in path:
            path = path.replace("//", "/")
        query = parse_query(self.path)
        if not path.startswith("/erp/"):
            return self.send_json(404, failure("Not found"))
        path = unquote(path[len("/erp/"):])
        body, files = parse_body(self.headers.get("Content-Type") or "", raw)
        with LOCK:
            if path == "_reset" and method == "POST":
                reset()
                return self.send_json(200, reply(None))
            if path == "_clock" and method == "POST":
                CLOCK["days"] = int(body.get("days", 0))
                return self.send_json(200, reply(None))
            if path.startswith("_records/"):
                entity = path[len("_records/"):]
                if method == "POST":
                    rows(entity)  # the entity exists from now on, even with no record yet
                    return self.send_json(200, rest_post(entity, body, None))
                return self.send_json(200, rows(entity))
            user = check_user(self.headers, query)
            if user is None:
                return self.send_json(401, failure("Invalid user name or password"))
            if path.startswith(REST):
                entity = path[len(REST):].strip("/")
                return self.send_json(200, rest_get(entity, query) if method == "GET" else rest_post(entity, body, user))
            if path.startswith("ws/") and path[3:] in WEB_SERVICES:
                return self.send_json(200, WEB_SERVICES[path[3:]](user, body, files))
            if path == "UploadFile":
                return self.send_json(200, upload_file(user, body, files))
            if path == "DownloadFile":
                name, content = download_file(body if body else query)
                if content is None:
                    return self.send_json(404, failure("File not found"))
                return self.send(200, content, "image/jpeg", {"Content-Disposition": 'attachment; filename="%s"' % name})
        return self.send_json(404, failure("No such service: " + path))

    def send_json(self, code, obj):
        self.send(code, json.dumps(obj).encode("utf-8"), "application/json; charset=UTF-8")

    def send(self, code, content, content_type, headers=None):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(content)))
        for key, value in (headers or {}).items():
            self.send_header(key, value)
        self.end_headers()
        self.wfile.write(content)

    def log_message(self, fmt, *args):
        sys.stderr.write("erp: %s\n" % (fmt % args))


def main():
    if len(sys.argv) < 2:
        sys.exit("usage: server.py <port> [data.json]")
    if len(sys.argv) > 2:
        with open(sys.argv[2], encoding="utf-8") as seed:
            SEED.update(json.load(seed))
    reset()
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.daemon_threads = True
    print("ERP stand-in on http://127.0.0.1:%s/erp/" % sys.argv[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
