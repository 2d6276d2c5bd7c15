#!/usr/bin/env python3
"""git merge driver for build/left-out.txt: merges the list line by line, by path.

A path that either side took out of the list (brought into the build) stays out of it; a path
either side added or moved (another group or reason) takes that side's line. Usage, as set up
by .gitattributes and `git config merge.leftout.driver "python3 build/merge-left-out.py %O %A %B"`.
"""
import sys


def parse(path):
    head, groups, where = [], {}, {}
    order, current = [], None
    for line in open(path, encoding='utf-8').read().splitlines():
        if line.startswith('## '):
            current = line
            if current not in groups:
                groups[current] = []
                order.append(current)
        elif current is None:
            head.append(line)
        elif line.strip():
            key = line.split('#')[0].strip()
            groups[current].append(key)
            where[key] = (current, line)
    return head, order, groups, where


def main(base, ours, theirs):
    _, _, _, o = parse(base)
    head, order_a, groups_a, a = parse(ours)
    _, order_b, groups_b, b = parse(theirs)
    result = {}
    for key in set(o) | set(a) | set(b):
        if key in o:
            if key not in a or key not in b:
                continue
            result[key] = b[key] if a[key] == o[key] else a[key]
        else:
            result[key] = a.get(key) or b[key]
    order = order_a + [h for h in order_b if h not in order_a]
    out = list(head)
    for heading in order:
        keys = [k for k in groups_a.get(heading, []) + groups_b.get(heading, []) if k in result and result[k][0] == heading]
        seen, lines = set(), []
        for k in keys:
            if k not in seen:
                seen.add(k)
                lines.append(result[k][1])
        if not lines:
            continue
        if out and out[-1] != '':
            out.append('')
        out.append(heading)
        out.extend(lines)
    open(ours, 'w', encoding='utf-8').write('\n'.join(out) + '\n')


if __name__ == '__main__':
    main(*sys.argv[1:4])
