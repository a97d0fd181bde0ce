#!/usr/bin/env python3
"""Writes the game's placeholder assets into src/main/assets: plain images (a solid shape each,
with a word on buttons and digits on the number strips), the .anu layout files in the form
MapData.load reads, the level files in the form MapReader.load reads, and short silent sounds.

Run from the project root: python3 tools/make_assets.py (the sounds need oggenc, vorbis-tools).
"""
import os
import random
import struct
import subprocess
import zlib

OUT = os.path.join(os.path.dirname(__file__), "..", "src", "main", "assets")

FONT = {  # 5x7 glyphs, one string of five bits a row
    "A": "01110 10001 10001 11111 10001 10001 10001", "B": "11110 10001 11110 10001 10001 10001 11110",
    "C": "01111 10000 10000 10000 10000 10000 01111", "D": "11110 10001 10001 10001 10001 10001 11110",
    "E": "11111 10000 11110 10000 10000 10000 11111", "F": "11111 10000 11110 10000 10000 10000 10000",
    "G": "01111 10000 10000 10011 10001 10001 01111", "H": "10001 10001 11111 10001 10001 10001 10001",
    "I": "11111 00100 00100 00100 00100 00100 11111", "K": "10001 10010 11100 10010 10001 10001 10001",
    "L": "10000 10000 10000 10000 10000 10000 11111", "M": "10001 11011 10101 10101 10001 10001 10001",
    "N": "10001 11001 10101 10011 10001 10001 10001", "O": "01110 10001 10001 10001 10001 10001 01110",
    "P": "11110 10001 10001 11110 10000 10000 10000", "R": "11110 10001 10001 11110 10100 10010 10001",
    "S": "01111 10000 01110 00001 00001 00001 11110", "T": "11111 00100 00100 00100 00100 00100 00100",
    "U": "10001 10001 10001 10001 10001 10001 01110", "V": "10001 10001 10001 10001 10001 01010 00100",
    "X": "10001 01010 00100 00100 01010 10001 10001", "Y": "10001 01010 00100 00100 00100 00100 00100",
    "0": "01110 10011 10101 10101 11001 10001 01110", "1": "00100 01100 00100 00100 00100 00100 01110",
    "2": "01110 10001 00001 00110 01000 10000 11111", "3": "11110 00001 00110 00001 00001 10001 01110",
    "4": "00010 00110 01010 10010 11111 00010 00010", "5": "11111 10000 11110 00001 00001 10001 01110",
    "6": "01110 10000 11110 10001 10001 10001 01110", "7": "11111 00001 00010 00100 01000 01000 01000",
    "8": "01110 10001 01110 10001 10001 10001 01110", "9": "01110 10001 10001 01111 00001 00001 01110",
    "/": "00001 00010 00010 00100 01000 01000 10000", "-": "00000 00000 00000 11111 00000 00000 00000",
    "+": "00000 00100 00100 11111 00100 00100 00000", " ": "00000 00000 00000 00000 00000 00000 00000",
}


class Image:
    def __init__(self, w, h, color=(0, 0, 0, 0)):
        self.w, self.h = w, h
        self.px = [list(color) * w for _ in range(h)]

    def rect(self, x, y, w, h, color):
        for j in range(max(0, y), min(self.h, y + h)):
            for i in range(max(0, x), min(self.w, x + w)):
                self.px[j][i * 4:i * 4 + 4] = color

    def text(self, word, x, y, w, h, color):
        """Draws word centred in the box, as large as it fits."""
        scale = max(1, min((w - 4) // (6 * len(word)), (h - 4) // 8))
        left = x + (w - (6 * len(word) - 1) * scale) // 2
        top = y + (h - 7 * scale) // 2
        for n, ch in enumerate(word):
            for r, bits in enumerate(FONT[ch].split()):
                for c, bit in enumerate(bits):
                    if bit == "1":
                        self.rect(left + (n * 6 + c) * scale, top + r * scale, scale, scale, color)

    def save(self, path):
        raw = b"".join(b"\0" + bytes(row) for row in self.px)

        def chunk(kind, data):
            return (struct.pack(">I", len(data)) + kind + data
                    + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF))
        write(path, b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", self.w, self.h, 8, 6, 0, 0, 0))
              + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def write(path, data):
    full = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as f:
        f.write(data)


WHITE, BLACK = (255, 255, 255, 255), (0, 0, 0, 255)


def solid(path, w, h, color, word=None, ink=WHITE):
    img = Image(w, h)
    img.rect(0, 0, w, h, color)
    if word:
        img.text(word, 0, 0, w, h, ink)
    img.save(path)


def disc(path, size, color):
    img = Image(size, size)
    r = size / 2.0
    for j in range(size):
        for i in range(size):
            if (i + 0.5 - r) ** 2 + (j + 0.5 - r) ** 2 <= r * r:
                img.rect(i, j, 1, 1, color)
    img.save(path)


def strip(path, labels, cw, ch, colors, vertical=False):
    """Equal cells side by side (or stacked), a label each."""
    n = len(labels)
    img = Image(cw if vertical else cw * n, ch * n if vertical else ch)
    for k, label in enumerate(labels):
        x, y = (0, k * ch) if vertical else (k * cw, 0)
        img.rect(x, y, cw, ch, colors[k % len(colors)])
        img.text(label, x, y, cw, ch, WHITE)
    img.save(path)


def images():
    blue, dblue, green, dgreen = (40, 80, 170, 255), (20, 40, 90, 255), (40, 150, 60, 255), (20, 80, 30, 255)
    red, orange, grey, yellow = (190, 50, 40, 255), (220, 130, 30, 255), (100, 100, 110, 255), (230, 200, 40, 255)
    purple = (120, 60, 160, 255)
    solid("Logo/Logo0.png", 300, 120, dblue, "A12")
    solid("MainMenu/Title.png", 400, 100, purple, "A12")
    solid("MainMenu/start.png", 200, 60, green, "START")
    for name, word in (("set", "OPTIONS"), ("help", "HELP"), ("about", "ABOUT"), ("honer", "HONOR")):
        solid("MainMenu/%s.png" % name, 140, 60, blue, word)
    solid("MainMenu/exit.png", 120, 60, red, "EXIT")
    solid("Public/back.png", 70, 70, orange, "BACK")
    solid("Help/ProTitle.png", 300, 60, purple, "ITEMS")
    solid("Help/PlayTitle.png", 300, 60, green, "PLAY")
    solid("Help/ProText.png", 560, 260, (60, 40, 90, 255), "LIGHTNING CLOCK")
    solid("Help/PlayText.png", 560, 260, (30, 70, 40, 255), "TAP A GAP")
    solid("Options/BtSound.png", 60, 60, grey, "OFF")
    solid("Options/SoundBg.png", 120, 60, green, "ON    ")
    for i in range(6):
        disc("Honor/cup%d.png" % i, 80, [yellow, orange, red, purple, blue, green][i])
    solid("Honor/KuangSm.png", 120, 120, grey)
    solid("Honor/KuangBig.png", 120, 120, yellow)
    solid("Honor/Left.png", 50, 80, orange, "-")
    solid("Honor/Right.png", 50, 80, orange, "+")
    strip("Honor/honerNum.png", list("0123456789/"), 20, 28, [grey])
    solid("Honor/honerTitle.png", 200, 40, purple, "HONOR")
    solid("Honor/HonerLock.png", 80, 80, (60, 60, 60, 255), "LOCK")
    solid("Honor/Bg1.png", 620, 130, (225, 220, 200, 255))
    solid("Select/Bt1.png", 240, 160, blue, "CLASSIC")
    solid("Select/Bt2.png", 240, 160, green, "ARCADE")
    solid("Select/Bt3.png", 240, 160, dblue, "CLASSIC")
    solid("Select/Bt4.png", 240, 160, dgreen, "ARCADE")
    solid("Select/Lock.png", 80, 80, (60, 60, 60, 255), "LOCK")
    solid("Select/Kuang.png", 80, 80, blue)
    strip("Select/Num.png", list("0123456789"), 14, 20, [dblue])
    solid("Select/line.png", 20, 6, WHITE)
    disc("Select/start0.png", 18, yellow)
    disc("Select/start1.png", 18, grey)
    solid("Select/Gofast.png", 60, 60, purple, "10")
    solid("GameOver/ClickNo.png", 160, 60, grey)
    solid("GameOver/ClickOK.png", 160, 60, green)
    # row 0 labels the second button (next), row 1 the first (menu); rows 2 and 3 when pressed
    strip("GameOver/TextBack.png", ["NEXT", "MENU", "MENU", "NEXT"], 120, 40,
          [dgreen, dblue, (10, 10, 40, 255), (10, 40, 10, 255)], vertical=True)
    strip("GameOver/OverNum.png", list("0123456789/"), 24, 34, [dblue])
    disc("GameOver/start0.png", 80, yellow)
    disc("GameOver/start1.png", 80, grey)
    solid("GameOver/kuang.png", 120, 120, grey)
    tiles = [(220, 40, 40, 255), (240, 140, 20, 255), (230, 220, 30, 255), (50, 190, 60, 255),
             (40, 200, 210, 255), (50, 80, 230, 255), (160, 60, 220, 255), (240, 100, 180, 255)]
    for i, color in enumerate(tiles):
        solid("MainGame/f%d.png" % i, 40, 40, color, str(i + 1), BLACK)
    strip("MainGame/hitNum.png", list("0123456789"), 20, 28, [red])
    strip("MainGame/ScoreNum.png", list("0123456789"), 20, 28, [dblue])
    strip("MainGame/ProNum.png", list("0123456789"), 14, 20, [dgreen])
    solid("MainGame/hitBg.png", 140, 50, orange, "HIT")
    strip("MainGame/ScoreNumGo.png", list("0123456789-"), 20, 28, [purple])
    solid("MainGame/Guid.png", 40, 40, (255, 255, 255, 200), "+", BLACK)
    solid("MainGame/BlueDots.png", 8, 8, (60, 120, 255, 255))
    solid("MainGame/BlackDots.png", 8, 8, BLACK)
    solid("MainGame/Clock.png", 60, 60, (40, 160, 200, 255), "CLOCK")
    solid("MainGame/Lightning.png", 60, 60, (200, 170, 30, 255), "BOLT", BLACK)
    solid("MainGame/Lightning1.png", 60, 60, (60, 120, 255, 255), "BOLT")
    solid("MainGame/Progress.png", 300, 20, green)
    solid("MainGame/Stop.png", 60, 60, red, "II")
    solid("MainGame/Stop1.png", 60, 60, (110, 20, 20, 255), "II")
    solid("MainGame/Shop.png", 60, 60, purple, "SHOP")
    solid("MainGame/ShopBt.png", 160, 60, green, "BUY")
    solid("MainGame/timePro.png", 200, 60, (40, 160, 200, 255), "TIME +")
    solid("MainGame/PauseBtbg1.png", 240, 56, blue)
    solid("MainGame/PauseBtbg2.png", 240, 56, dblue)
    labels = ["RESTART", "MENU", "HELP", "OPTIONS", "RESUME"]
    strip("MainGame/pauseText1.png", labels, 200, 40, [blue], vertical=True)
    strip("MainGame/pauseText2.png", labels, 200, 40, [dblue], vertical=True)
    solid("MainGame/BoomRect0.png", 180, 180, (255, 255, 255, 120))
    solid("MainGame/Good.png", 160, 50, green, "GOOD")
    solid("MainGame/Great.png", 160, 50, blue, "GREAT")
    solid("MainGame/Perfect.png", 160, 50, purple, "PERFECT")


# ---- .anu layout files ----
RECT_FILL, RECT_LINE, RECT_AREA = 9, 7, 15


def anu(path, sequences):
    """sequences: a list of frame lists; a frame is (hold, [elements]). An element is
    ("fill"|"line", x, y, w, h, argb) drawn, or ("area", x, y, w, h) read by getSpriteRect,
    with x and y relative to the origin (400,240)."""
    seq_ranges, frame_table, groups, boxes, sizes = [], [], [], [], []
    for frames in sequences:
        first = len(frame_table)
        for hold, elements in frames:
            group = []
            for kind, x, y, w, h, *color in elements:
                if kind == "area":
                    group.append((len(sizes), x - 400, y - 240, RECT_AREA))
                    sizes.append((w, h))
                else:
                    group.append((len(boxes), x - 400, y - 240, RECT_FILL if kind == "fill" else RECT_LINE))
                    boxes.append((w, h, color[0]))
            frame_table.append((len(groups), hold))
            groups.append(group)
        seq_ranges.append((first, len(frame_table) - 1))
    d = struct.pack(">h", 1) + struct.pack(">H", len(path)) + path.encode()
    d += struct.pack(">b", len(seq_ranges)) + b"".join(struct.pack(">hh", *r) for r in seq_ranges)
    d += struct.pack(">h", len(frame_table)) + b"".join(struct.pack(">hbhh", g, hold, 0, 0) for g, hold in frame_table)
    d += struct.pack(">hh", 0, len(groups))
    for group in groups:
        d += struct.pack(">h", len(group)) + b"".join(struct.pack(">hhhb", *e) for e in group)
    d += struct.pack(">hb", 0, 0)                       # no tile images
    d += struct.pack(">h", 0)                           # arcs
    d += struct.pack(">h", 0)                           # lines
    d += struct.pack(">h", len(boxes)) + b"".join(struct.pack(">hhi", w, h, c - (1 << 32) if c >= 1 << 31 else c) for w, h, c in boxes)
    d += struct.pack(">h", 0)                           # round rectangles
    d += struct.pack(">h", len(sizes)) + b"".join(struct.pack(">hh", w, h) for w, h in sizes)
    write(path, d)
    write(path[:-4] + ".txt", b"")


def one(elements):
    return [[(1, elements)]]


def bg(color):
    return ("fill", 0, 0, 800, 480, color)


def area(x, y, w, h):
    return ("area", x, y, w, h)


def burst(color, size, count):
    """A square that grows over count frames around the origin."""
    return [[(1, [("fill", 400 - s // 2, 240 - s // 2, s, s, color)])
             for s in range(size // count, size + 1, size // count)]]


def layouts():
    anu("MainMenu/MainMenu.anu", one([bg(0xFF101830), area(200, 20, 400, 100), area(300, 140, 200, 60),
                                      area(60, 240, 140, 60), area(240, 240, 140, 60), area(420, 240, 140, 60),
                                      area(600, 240, 140, 60), area(340, 380, 120, 60)]))
    anu("About/about.anu", one([bg(0xFF101830), ("fill", 100, 60, 600, 320, 0xFF283C78),
                                ("line", 100, 60, 600, 320, 0xFFFFFFFF)]))
    anu("Help/Help.anu", one([bg(0xFF101830), area(250, 20, 300, 60), area(120, 100, 560, 260),
                              area(10, 200, 50, 80), area(740, 200, 50, 80)]))
    anu("Options/Options.anu", one([bg(0xFF101830), ("fill", 200, 60, 400, 320, 0xFF283C78),
                                    area(340, 100, 120, 60), area(340, 200, 120, 60), area(340, 300, 120, 60)]))
    anu("Honor/chengjiu.anu", one([bg(0xFF101830), area(80, 70, 120, 120), area(240, 70, 120, 120),
                                   area(0, 0, 0, 0), area(10, 90, 50, 80), area(740, 90, 50, 80),
                                   area(90, 250, 600, 110)]))
    anu("Select/Mode.anu", one([bg(0xFF101830), area(120, 150, 240, 160), area(440, 150, 240, 160)]))
    anu("Select/Level.anu", one([bg(0xFF101830)] + [area(85 + 110 * c, 60 + 120 * r, 80, 80)
                                                    for r in range(3) for c in range(6)]))
    anu("GameOver/GameOver.anu", one([("fill", 150, 30, 500, 420, 0xFF283C78), area(230, 50, 80, 80),
                                      area(360, 40, 80, 80), area(490, 50, 80, 80), area(250, 170, 300, 40),
                                      area(250, 230, 300, 40), area(200, 360, 160, 60), area(440, 360, 160, 60)]))
    anu("GameOver/AGameOver.anu", one([("fill", 150, 30, 500, 420, 0xFF283C78), area(250, 80, 300, 40),
                                       area(250, 150, 300, 40), area(250, 220, 300, 40),
                                       area(200, 360, 160, 60), area(440, 360, 160, 60)]))
    anu("GameOver/Achievement.anu", one([bg(0xFF101830), area(10, 190, 60, 100), area(730, 190, 60, 100),
                                         area(200, 400, 160, 60), area(440, 400, 160, 60)]))
    # rows 8, 7, 6: cells of 45, 50 and 60 px for 14, 12 and 10 columns
    hud = [area(20, 15, 200, 30), area(20, 60, 300, 20), area(420, 20, 60, 60), area(520, 20, 60, 60),
           area(340, 20, 60, 60), area(620, 20, 60, 60)]
    ui = []
    for board_x, cell, cols, rows in ((85, 45, 14, 8), (100, 50, 12, 7), (100, 60, 10, 6)):
        board = ("fill", board_x, 110, cell * cols, cell * rows, 0xFF203020)
        ui.append([(1, [bg(0xFF101830), board] + hud + [area(board_x, 110, cell * cols, cell * rows)])])
    anu("MainGame/MainGameUI.anu", ui)
    anu("MainGame/Pause.anu", one([("fill", 260, 40, 280, 400, 0xFF283C78)]
                                  + [area(280, 60 + 72 * i, 240, 56) for i in range(5)]))
    anu("MainGame/Shop.anu", one([("fill", 150, 100, 500, 240, 0xFF283C78), ("fill", 190, 140, 60, 60, 0xFFC8AA1E),
                                  ("fill", 430, 140, 60, 60, 0xFF28A0C8), area(170, 240, 160, 60),
                                  area(470, 240, 160, 60)]))
    anu("MainGame/Booming.anu", burst(0xC0FFFFFF, 150, 5))
    anu("MainGame/baibiao.anu", burst(0x80FFFF00, 200, 4))
    for i, color in enumerate((0xFFFF4040, 0xFFFFA020, 0xFFFFFF40, 0xFF40FF40, 0xFF40C0FF)):
        anu("MainGame/Sucess%d.anu" % i, burst(color, 120, 6))
    for i in range(8):
        anu("MainGame/Sp/sp0%d.anu" % (i + 1), burst(0xFFFFFFFF - (i * 0x1F1F00), 60, 4))
    anu("MainGame/guang.anu", [[(2, [("line", 340, 180, 120, 120, 0xFFFFFF80)]),
                                (2, [("line", 330, 170, 140, 140, 0xFFFFFFFF)])]])
    anu("MainGame/Bird.anu", [[(2, [("fill", 360, 200, 80, 40, 0xFF202020)]),
                               (2, [("fill", 360, 220, 80, 40, 0xFF202020)])]])


# ---- levels ----
def level(path, cols, rows, tiles, hits, time=40):
    data = struct.pack(">5i", cols, rows, hits, 4, time) + b"\0" * 4
    data += bytes(tiles[r][c] for r in range(rows) for c in range(cols))
    write(path, data)


def levels():
    # Level0 is the guide: (5,1), (0,4) and (1,3) score in turn; lightning then clears (4,3).
    guide = [[0] * 10 for _ in range(6)]
    guide[1][4] = guide[1][6] = 1
    guide[3][0] = guide[5][0] = 2
    guide[2][1] = guide[5][1] = 3
    guide[3][4] = guide[5][4] = 4
    level("Data/Level0.data", 10, 6, guide, 4)
    rnd = random.Random(12)
    for n in range(1, 1000):
        rows = 6 + n % 3
        cols = {6: 10, 7: 12, 8: 14}[rows]
        # tile, gap, tile: a tap on each gap clears its pair, so every board can be cleared
        # and in the top left corner a cross (four tiles, 30 points) and a T (three, 20 points)
        board = [[0] * cols for _ in range(rows)]
        a, b = rnd.sample(range(1, 9), 2)
        board[0][1] = board[1][0] = board[1][2] = board[2][1] = a
        board[0][4] = board[1][3] = board[1][5] = b
        hits = 2
        for r in range(rows):
            for c in range(0, cols - 2, 3):
                if r < 3 and c < 6:
                    continue
                if r % 2 == 0 or rnd.random() < 0.6:
                    board[r][c] = board[r][c + 2] = rnd.randint(1, 8)
                    hits += 1
        level("Data/Level%d.data" % n, cols, rows, board, hits)


def sounds():
    names = ["Public/music", "Public/Bt"] + ["MainGame/" + n for n in (
        "classicMusic", "ArcadeMusic", "FireWork", "Good", "Great", "Perfect", "Mmiss", "failed",
        "lighting", "numGo", "time", "timeBt")]
    silence = struct.pack("<4sI4s4sIHHIIHH4sI", b"RIFF", 36 + 1600, b"WAVE", b"fmt ", 16, 1, 1, 8000,
                          16000, 2, 16, b"data", 1600) + b"\0" * 1600
    for name in names:
        out = os.path.join(OUT, "Sound", name + ".ogg")
        os.makedirs(os.path.dirname(out), exist_ok=True)
        subprocess.run(["oggenc", "-Q", "-o", out, "-"], input=silence, check=True)


if __name__ == "__main__":
    images()
    layouts()
    levels()
    sounds()
