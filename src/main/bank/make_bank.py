#!/usr/bin/env python3
"""Builds the bundled question bank res/raw/km1_exam_questions.db (table exam_questions) and the
placeholder question pictures assets/one/<image>.webp from the small templates below.

The questions are made up for this app: each one states its own numbers, so its answer follows
from the question itself. Run from anywhere: python3 src/main/bank/make_bank.py

Layout the app expects (see ExamDatabase):
  chapters 101-104 cartype 0 (105/106 are the Shanghai chapters), 111 cartype 1, 121 cartype 2,
  131-133 cartype 3; subject 1; type 0 true/false (A 正确 / B 错误), type 1 single choice A-D;
  answer is the option letter; classid one id of assets/json/special_type.json (1015-1018 are
  picked by type and image, never stored); image is null for questions without a picture.
"""
import os
import random
import sqlite3
import subprocess

HERE = os.path.dirname(os.path.abspath(__file__))
MAIN = os.path.dirname(HERE)
DB = os.path.join(MAIN, "res", "raw", "km1_exam_questions.db")
IMAGES = os.path.join(MAIN, "assets", "one")

# Placeholder pictures: one solid colour each.
COLOURS = {"light_red": "#E53935", "light_green": "#43A047", "light_yellow": "#FDD835",
           "sign_blue": "#1E63C8", "sign_yellow": "#F2B600"}

# Questions per chapter and type. ExamDatabase.getRandomExamQuestions leaves out the questions of
# the newest 10 exam results (7 for cartype 3) in chapters 101-104 and 131-133, so each such chapter
# and type holds (window + 1) x the largest quota that its queries draw: eleven (eight) exams in a
# row stay full. Chapters 105, 106, 111 and 121 are drawn without the leave-out.
COUNTS = {  # chapter: (cartype, type 0 count, type 1 count)
    101: (0, 11 * 18, 11 * 16), 102: (0, 11 * 6, 11 * 27), 103: (0, 11 * 11, 11 * 11), 104: (0, 11 * 5, 11 * 6),
    105: (0, 4, 4), 106: (0, 4, 4), 111: (1, 8, 9), 121: (2, 8, 9),
    131: (3, 8 * 14, 8 * 18), 132: (3, 4, 8 * 8), 133: (3, 8 * 10, 4),
}

LIGHT = {"light_red": ("红", "禁止通行"), "light_green": ("绿", "准许通行"),
         "light_yellow": ("黄", "警示，已越过停止线的可以继续通行")}
SIGN = {"sign_blue": ("蓝", "指示标志"), "sign_yellow": ("黄", "警告标志")}


def p(text):
    return "<p>" + text + "</p>"


# ---- type 0 templates: r is a random.Random; each returns (question, right?, analysis, image, classid)
def speed_tf(r, who="机动车"):
    limit = r.choice(range(20, 125, 5))
    v = limit + r.choice([d for d in [-20, -10, -5, 5, 10, 15, 20, 30] if limit + d > 0])
    over = v > limit
    return ("某路段限速%d公里/小时，%s以%d公里/小时通过该路段，属于超速行驶。" % (limit, who, v), over,
            p("限速%d公里/小时，车速%d公里/小时，%s限速。" % (limit, v, "高于" if over else "没有超过")), None, "1003")


def points_tf(r):
    a = r.randint(1, 11)
    b = r.randint(1, 12)
    return ("一个记分周期满分12分，某驾驶人已记%d分，再记%d分后累计达到12分。" % (a, b), a + b >= 12,
            p("%d + %d = %d分，%s12分。" % (a, b, a + b, "达到" if a + b >= 12 else "不到")), None, "1005")


def follow_tf(r, who="车辆"):
    v = r.choice(range(30, 125, 5))
    d = v + r.choice([-20, -10, -5, 5, 10, 20, 30])
    ok = d >= v
    return ("%s以%d公里/小时行驶，与前车相距%d米。按“跟车距离米数不少于车速数值”的做法，这个距离足够。" % (who, v, d), ok,
            p("车速%d，至少应相距%d米，实际%d米，%s。" % (v, v, d, "足够" if ok else "不够")), None, "1002")


def light_tf(r):
    img = r.choice(sorted(LIGHT))
    colour, _ = LIGHT[img]
    go = img == "light_green"
    return ("如图所示，路口信号灯亮%s灯，车辆可以直行通过路口。" % colour, go,
            p("%s灯表示%s。" % (colour, LIGHT[img][1])), img, "1006")


def time_tf(r):
    d = r.choice(range(50, 210, 10))
    s = r.choice([10, 15, 20])
    t = r.choice([4, 5, 6, 8, 10])
    ok = d / s <= t
    return ("车辆距停止线%d米，车速%d米/秒，绿灯还剩%d秒，保持车速可以在绿灯结束前到达停止线。" % (d, s, t), ok,
            p("%d ÷ %d = %s秒，%s%d秒。" % (d, s, fmt(d / s), "不超过" if ok else "超过", t)), None, "1001")


def fine_tf(r):
    f = r.choice([100, 200, 500, 1000, 2000])
    days = r.randint(1, 15)
    extra = f * 3 * days // 100
    shown = extra + r.choice([0, 0, f // 100, 2 * f // 100])
    return ("罚款%d元逾期未缴，每日加处罚款数额的3%%，逾期%d日共加处%d元。" % (f, days, shown), shown == extra,
            p("%d × 3%% × %d = %d元。" % (f, days, extra)), None, "1004")


def fuel_tf(r):
    c = r.choice(range(20, 82, 2))
    e = r.choice([4, 5, 8, 10])
    km = c * 100 // e
    shown = km + r.choice([0, 0, 100, -100])
    return ("油箱%d升，每百公里耗油%d升，加满油约可行驶%d公里。" % (c, e, shown), shown == km,
            p("%d ÷ %d × 100 = %d公里。" % (c, e, km)), None, "1010")


def load_tf(r, kind):
    if kind == "truck":
        c = r.choice([2, 5, 8, 10, 15, 20])
        w = c + r.choice([-2, -1, 1, 2, 3])
        return ("货车核定载质量%d吨，实际装载%d吨，属于超载。" % (c, w), w > c,
                p("装载%d吨，核定%d吨，%s核定载质量。" % (w, c, "超过" if w > c else "没有超过")), None, "1008")
    c = r.choice([7, 9, 19, 30, 45, 53])
    n = c + r.choice([-3, -1, 1, 2, 5])
    label = "客车" if kind == "bus" else "小型客车"
    return ("%s核定载客%d人，实际乘坐%d人，属于超员。" % (label, c, n), n > c,
            p("乘坐%d人，核定%d人，%s核定人数。" % (n, c, "超过" if n > c else "没有超过")), None, "1008")


def claim_tf(r):
    a = r.choice([300, 500, 800, 1200, 2000])
    b = r.choice([200, 400, 600, 1000, 1500])
    shown = a + b + r.choice([0, 0, 100, -100])
    return ("快处易赔中，甲车定损%d元，乙车定损%d元，两车定损合计%d元。" % (a, b, shown), shown == a + b,
            p("%d + %d = %d元。" % (a, b, a + b)), None, "1011")


def fixed_tf(r, pool):
    text, right, why, cls = r.choice(pool)
    return text, right, p(why), None, cls


SAFE = [("雨天路面湿滑，同样车速下的制动距离比干燥路面更长。", True, "湿滑路面附着力小，制动距离变长。", "1009"),
        ("夜间会车时应当关闭远光灯，改用近光灯。", True, "远光灯会让对方驾驶人目眩。", "1009"),
        ("驾驶人感到疲劳时，只要打开车窗就可以继续长时间驾驶。", False, "疲劳时应当停车休息。", "1009"),
        ("车辆起步前应当观察周围情况并开启左转向灯。", True, "先观察、再示意、后起步。", "1010"),
        ("饮酒后只要自己感觉清醒，就可以驾驶机动车。", False, "饮酒后不得驾驶机动车。", "1009"),
        ("发生仅造成车辆轻微损坏的事故且双方无争议时，拍照后可以撤离现场自行协商。", True,
         "拍照固定证据后撤离，避免堵塞交通。", "1011")]
MOTO = [("驾驶摩托车时，驾驶人和乘坐人员都应当佩戴安全头盔。", True, "头盔保护头部。", "1009"),
        ("摩托车在车流中可以随意穿插行驶。", False, "随意穿插容易引发事故。", "1009"),
        ("摩托车发生轻微剐蹭且双方无争议时，拍照后应当撤离现场协商处理。", True, "撤离现场，避免堵塞交通。", "1011")]
SH = [("发生仅造成车辆轻微损坏的事故，双方无争议时，应当先拍照固定证据再撤离现场协商处理。", True,
       "拍照取证后撤离，避免堵塞交通。", "1011"),
      ("轻微事故双方无争议时，也必须把车停在原地等待处理，不得挪动。", False,
       "无争议的轻微事故应当拍照后撤离现场。", "1011")]


# ---- type 1 templates: return (question, right option, [three wrong options], analysis, image, classid)
def speed_sc(r, who="机动车"):
    limit = r.choice(range(20, 125, 5))
    right = "%d公里/小时" % (limit - r.choice([5, 10, 15]))
    wrong = ["%d公里/小时" % (limit + d) for d in r.sample([5, 10, 15, 20, 30], 3)]
    return ("某路段限速%d公里/小时，%s以下列哪个车速通过不超速？" % (limit, who), right, wrong,
            p("只有不高于%d公里/小时的车速不超速。" % limit), None, "1003")


def over_sc(r, who="机动车"):
    limit = r.choice(range(20, 125, 5))
    over = r.choice(range(5, 55, 5))
    wrong = three(r, over, [over - 5, over + 5, over + 10, over * 2, limit])
    return ("某路段限速%d公里/小时，%s以%d公里/小时通过该路段，超出限速多少？" % (limit, who, limit + over),
            "%d公里/小时" % over, ["%d公里/小时" % x for x in wrong],
            p("%d - %d = %d公里/小时。" % (limit + over, limit, over)), None, "1003")


def points_sc(r):
    a = r.randint(1, 11)
    right = 12 - a
    wrong = r.sample([x for x in range(1, 13) if x != right], 3)
    return ("一个记分周期满分12分，某驾驶人已记%d分，再记多少分累计正好达到12分？" % a, "%d分" % right,
            ["%d分" % x for x in wrong], p("12 - %d = %d分。" % (a, right)), None, "1005")


def follow_sc(r, who="车辆"):
    v = r.choice([50, 60, 70, 80, 90, 100, 110, 120])
    wrong = three(r, v, [v - 30, v - 20, v - 10, v // 2])
    return ("%s以%d公里/小时行驶，按“跟车距离米数不少于车速数值”的做法，至少应与前车保持多少米？" % (who, v),
            "%d米" % v, ["%d米" % x for x in wrong], p("车速数值是%d，至少%d米。" % (v, v)), None, "1002")


def time_sc(r):
    s = r.randint(4, 30)
    t = r.randint(3, 15)
    d = s * t
    wrong = three(r, t, [t - 2, t - 1, t + 1, t + 2, t * 2])
    return ("车辆距停止线%d米，车速%d米/秒，保持车速多少秒后到达停止线？" % (d, s), "%d秒" % t,
            ["%d秒" % x for x in wrong], p("%d ÷ %d = %d秒。" % (d, s, t)), None, "1001")


def fine_sc(r):
    f = r.choice([100, 200, 300, 500, 1000, 2000])
    days = r.randint(1, 15)
    extra = f * 3 * days // 100
    wrong = three(r, extra, [extra + f // 100, extra * 2, f * days // 100, extra + 10 * days])
    return ("罚款%d元逾期未缴，每日加处罚款数额的3%%，逾期%d日共加处多少元？" % (f, days), "%d元" % extra,
            ["%d元" % x for x in wrong], p("%d × 3%% × %d = %d元。" % (f, days, extra)), None, "1004")


def light_sc(r):
    img = r.choice(sorted(LIGHT))
    colour, mean = LIGHT[img]
    wrong = [m for k, (c, m) in sorted(LIGHT.items()) if k != img] + ["车辆可以掉头"]
    return ("如图所示，路口信号灯亮%s灯，表示什么？" % colour, mean, wrong,
            p("%s灯表示%s。" % (colour, mean)), img, "1006")


def sign_sc(r):
    img = r.choice(sorted(SIGN))
    colour, kind = SIGN[img]
    wrong = [k for c, k in SIGN.values() if k != kind] + ["禁令标志", "旅游区标志"]
    return ("如图所示，%s色底的交通标志属于哪一类？" % colour, kind, wrong[:3],
            p("%s色底的标志是%s。" % (colour, kind)), img, "1007")


def fuel_sc(r):
    c = r.choice(range(20, 82, 2))
    e = r.choice([4, 5, 8, 10])
    km = c * 100 // e
    wrong = [km + 100, km - 100, km * 2]
    return ("油箱%d升，每百公里耗油%d升，加满油约可行驶多少公里？" % (c, e), "%d公里" % km,
            ["%d公里" % x for x in wrong], p("%d ÷ %d × 100 = %d公里。" % (c, e, km)), None, "1010")


def claim_sc(r):
    a = r.choice([300, 500, 800, 1200, 2000])
    b = r.choice([200, 400, 600, 1000, 1500])
    wrong = three(r, a + b, [a + b + 100, a + b - 100, a, b, a + b + 1000])
    return ("快处易赔中，甲车定损%d元，乙车定损%d元，两车定损合计多少元？" % (a, b), "%d元" % (a + b),
            ["%d元" % x for x in wrong], p("%d + %d = %d元。" % (a, b, a + b)), None, "1011")


def load_sc(r, kind):
    if kind == "truck":
        c = r.choice([2, 4, 5, 8, 10, 15, 20])
        w = c + r.choice([1, 2, 3, 4])
        right, unit, what = w - c, "吨", "货车核定载质量%d吨，实际装载%d吨，超载多少吨？" % (c, w)
    else:
        c = r.choice([7, 9, 19, 30, 45, 53])
        w = c + r.choice([1, 2, 3, 5, 6])
        if kind == "moto":
            c = r.choice([1, 2])
            w = c + r.choice([1, 2])
        label = "客车" if kind == "bus" else ("摩托车" if kind == "moto" else "小型客车")
        right, unit, what = w - c, "人", "%s核定载客%d人，实际乘坐%d人，超员多少人？" % (label, c, w)
    wrong = three(r, right, list(range(1, 10)))
    return (what, "%d%s" % (right, unit), ["%d%s" % (x, unit) for x in wrong],
            p("%d - %d = %d%s。" % (w, c, right, unit)), None, "1008")


def three(r, right, candidates):
    """Three distinct wrong numbers from candidates, topped up with right + 1, + 2, ..."""
    out = []
    for c in r.sample(candidates, len(candidates)):
        if c != right and c > 0 and c not in out:
            out.append(c)
    k = 1
    while len(out) < 3:
        if right + k not in out:
            out.append(right + k)
        k += 1
    return out[:3]


def fmt(x):
    return ("%.1f" % x).rstrip("0").rstrip(".")


# Templates per chapter: (type 0 makers, type 1 makers)
T = {
    101: ([speed_tf, points_tf, fine_tf, lambda r: load_tf(r, "car")], [speed_sc, over_sc, points_sc, fine_sc]),
    102: ([light_tf, time_tf], [light_sc, sign_sc, time_sc]),
    103: ([follow_tf, lambda r: fixed_tf(r, SAFE)], [follow_sc, time_sc]),
    104: ([fuel_tf, lambda r: fixed_tf(r, SAFE[3:4])], [fuel_sc, lambda r: load_sc(r, "car")]),
    105: ([lambda r: speed_tf(r, "在上海市区，机动车")], [lambda r: speed_sc(r, "在上海市区，机动车")]),
    106: ([lambda r: fixed_tf(r, SH), claim_tf], [claim_sc]),
    111: ([lambda r: load_tf(r, "truck")], [lambda r: load_sc(r, "truck")]),
    121: ([lambda r: load_tf(r, "bus")], [lambda r: load_sc(r, "bus")]),
    131: ([lambda r: speed_tf(r, "摩托车"), points_tf, fine_tf, lambda r: fixed_tf(r, MOTO)],
          [lambda r: speed_sc(r, "摩托车"), lambda r: over_sc(r, "摩托车"), points_sc, fine_sc,
           lambda r: load_sc(r, "moto")]),
    132: ([light_tf, time_tf], [light_sc, sign_sc, time_sc]),
    133: ([lambda r: follow_tf(r, "摩托车"), time_tf, fuel_tf, lambda r: fixed_tf(r, MOTO)],
          [lambda r: follow_sc(r, "摩托车"), fuel_sc]),
}


def build():
    r = random.Random(2024)
    rows, qid = [], 0
    for chapter in sorted(COUNTS):
        cartype, n0, n1 = COUNTS[chapter]
        seen = set()
        for qtype, n in ((0, n0), (1, n1)):
            makers = T[chapter][qtype]
            made, tries = 0, 0
            while made < n:
                item = makers[tries % len(makers)](r)
                tries += 1
                if item[0] in seen:
                    if tries > 1000 * n:
                        raise SystemExit("chapter %d type %d: too few distinct questions" % (chapter, qtype))
                    continue
                seen.add(item[0])
                qid += 1
                made += 1
                if qtype == 0:
                    text, right, analysis, image, classid = item
                    opts, answer = ["正确", "错误", None, None], "A" if right else "B"
                else:
                    text, right, wrong, analysis, image, classid = item
                    opts = [right] + list(wrong)
                    r.shuffle(opts)
                    answer = "ABCD"[opts.index(right)]
                rows.append((qid, text, opts[0], opts[1], opts[2], opts[3], image, qtype, answer,
                             chapter, classid, cartype, 1, analysis))
    return rows


def main():
    rows = build()
    os.makedirs(os.path.dirname(DB), exist_ok=True)
    if os.path.exists(DB):
        os.remove(DB)
    con = sqlite3.connect(DB)
    con.execute("CREATE TABLE exam_questions (questionid INTEGER PRIMARY KEY, question TEXT, optiona TEXT, "
                "optionb TEXT, optionc TEXT, optiond TEXT, image TEXT, type INTEGER, answer TEXT, "
                "chapterid INTEGER, classid TEXT, cartype INTEGER, subject INTEGER, analysis TEXT)")
    con.executemany("INSERT INTO exam_questions VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", rows)
    con.commit()
    con.execute("VACUUM")
    con.close()
    os.makedirs(IMAGES, exist_ok=True)
    for name, colour in COLOURS.items():
        subprocess.check_call(["convert", "-size", "240x160", "xc:" + colour, "-define", "webp:lossless=true",
                               os.path.join(IMAGES, name + ".webp")])
    print("%d questions -> %s" % (len(rows), DB))


if __name__ == "__main__":
    main()
